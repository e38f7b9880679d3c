/*
 * Checked exception built from an SDKStatusCode, taking that code's message and keeping the code
 * in statusCode.
 */
package com.lanrilor.sdk;

public class LanriLorSDKException extends Exception {
    public static final long serialVersionUID = 1L;

    public SDKStatusCode statusCode = SDKStatusCode.SDK_RES_FAIL;

    public LanriLorSDKException(SDKStatusCode status) {
        super(status.getMessage());
        statusCode = status;
    }
}
