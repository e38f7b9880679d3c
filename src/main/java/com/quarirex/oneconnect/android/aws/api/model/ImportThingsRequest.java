package com.quarirex.oneconnect.android.aws.api.model;

/**
 * The body of POST /accounts/{accountId}/things/import, which the app never makes.
 */
public class ImportThingsRequest {
}
