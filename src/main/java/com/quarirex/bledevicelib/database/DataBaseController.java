/*
 * Routes database message codes to a replaceable ControllerState, starting with a DataBaseState
 * that does the work on its own thread. Results come back through notifyHandlers to the handlers
 * registered on this controller.
 */
package com.quarirex.bledevicelib.database;

import android.content.Context;

/**
 *
 * This class provides controller functions for database operations. Unlocked device related
 * data can be stored in to db by using these methods
 */
public class DataBaseController extends BaseController {

    /**
     * Codes 1 to 4 serve both as the incoming codes for handleMessage and as the what field of the
     * notifications sent back.
     */
    public final static int MESSAGE_DATABASE_SAVE_BLE_DEVICE = 1;
    public final static int MESSAGE_DATABASE_UPDATE_BLE_DEVICE = 2;
    public final static int MESSAGE_DATABASE_DELETE_BLE_DEVICE = 3;
    public final static int MESSAGE_DATABASE_GET_ALL_BLE_DEVICES = 4;

    public ControllerState messageState;

    public DataBaseController(final Context context) {
        messageState = new DataBaseState(this, context);
    }

    @Override
    public boolean handleMessage(final int state) {
        return messageState.handleMessage(state);
    }

    @Override
    public boolean handleMessage(final int state, final Object object) {
        return messageState.handleMessage(state, object);
    }

    /**
     * The previous state is disposed before the swap, which for a DataBaseState quits its worker
     * looper, so work still queued there does not run.
     */
    public void setMessageState(final ControllerState state) {
        if (messageState != null) {
            messageState.dispose();
        }
        messageState = state;
    }

    public DataBaseState getMessageState() {
        return (DataBaseState) messageState;
    }
}
