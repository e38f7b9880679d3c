/*
 * Enum of three constants, ALL, SDK and APP, with no data.
 */
package com.lanrilor.sdk;

public enum SDKClearAction$Type {
    ALL,
    SDK,
    APP
}
