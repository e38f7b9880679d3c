/*
 * Contract for the message handling a controller delegates to, plus release of its resources.
 */
package com.quarirex.bledevicelib.database;

public interface ControllerState {
    boolean handleMessage(int message);

    boolean handleMessage(int message, final Object object);

    void dispose();
}
