/*
 * Declares no fields, so Gson serializes it as an empty JSON object.
 */
package com.quarirex.oneconnect.android.aws.api.model;

public class FilterConditions {
}
