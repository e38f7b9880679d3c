package com.quarirex.oneconnect.android.aws.api.model;

/**
 * The category of a create or update category call, which the app never makes.
 */
public class CreateCategoryRequestData {
}
