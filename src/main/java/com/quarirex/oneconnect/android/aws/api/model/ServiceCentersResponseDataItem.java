package com.quarirex.oneconnect.android.aws.api.model;

/**
 * One service center of GET /service_center, which the app never calls.
 */
public class ServiceCentersResponseDataItem {
}
