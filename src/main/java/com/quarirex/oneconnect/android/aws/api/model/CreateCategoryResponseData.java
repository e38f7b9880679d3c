package com.quarirex.oneconnect.android.aws.api.model;

/**
 * The answer data of a create category call, which the app never makes.
 */
public class CreateCategoryResponseData {
}
