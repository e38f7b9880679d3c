package com.quarirex.oneconnect.android.aws.api.model;

/**
 * The answer data of a create worker call, which the app never makes.
 */
public class CreateWorkerResponseData {
}
