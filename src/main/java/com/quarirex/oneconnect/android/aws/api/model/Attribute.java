package com.quarirex.oneconnect.android.aws.api.model;

/**
 * A free attribute of a thing. The app sets and reads none.
 */
public class Attribute {
}
