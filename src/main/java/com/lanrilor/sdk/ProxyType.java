/*
 * Proxy types with integer codes: F5 is 1, INVALID -1.
 */
package com.lanrilor.sdk;

public enum ProxyType {
    F5(1),
    INVALID(-1);
    
    public int code = -1;

    private ProxyType(int c) {
        this.code = c;
    }
}
