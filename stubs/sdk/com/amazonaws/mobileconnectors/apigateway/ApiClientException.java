/*
 * Stand-in for ApiClientException of the AWS API Gateway SDK for Android, which no registry here
 * serves. Written from its callers: the cloud client (ToolConnectClientWrapper) throws it for an
 * answer outside 2xx, OneConnectApiManager reads the status and the message.
 */
package com.amazonaws.mobileconnectors.apigateway;

/**
 * An API call answered with a status outside 2xx.
 */
public class ApiClientException extends RuntimeException {
    public final int statusCode;
    public final String errorCode;
    public final String serviceName;

    /**
     * message is the server's message, or the HTTP status text when it sent none; never null.
     */
    public ApiClientException(String message, int statusCode, String errorCode, String serviceName) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.serviceName = serviceName;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The error code the server sent with the message, or null.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * The API interface that made the call.
     */
    public String getServiceName() {
        return serviceName;
    }
}
