package com.quarirex.oneconnect.android.aws.api.model;

/**
 * The body of the create and update worker calls, which the app never makes.
 */
public class CreateWorkerRequest {
}
