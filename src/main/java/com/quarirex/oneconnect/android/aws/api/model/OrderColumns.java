package com.quarirex.oneconnect.android.aws.api.model;

/**
 * A sort column of a thing search, which the app never runs.
 */
public class OrderColumns {
}
