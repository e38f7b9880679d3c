package com.quarirex.oneconnect.android.aws.api.model;

/**
 * The worker a thing is assigned to. The app reads none of its keys.
 */
public class Worker {
}
