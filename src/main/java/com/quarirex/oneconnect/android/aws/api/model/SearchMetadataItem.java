package com.quarirex.oneconnect.android.aws.api.model;

/**
 * A location, category or worker named in search metadata; the app reads none.
 */
public class SearchMetadataItem {
}
