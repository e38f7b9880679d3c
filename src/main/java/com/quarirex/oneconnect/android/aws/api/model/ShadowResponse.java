package com.quarirex.oneconnect.android.aws.api.model;

/**
 * The answer of GET /things/{thingName}/shadows, which the app never makes.
 */
public class ShadowResponse {
}
