/*
 * Keeps a list of Android handlers and broadcasts each notification to all of them as a Message,
 * while subclasses decide what an incoming message code does through handleMessage. A handler
 * added twice receives each notification twice, and removeHandler takes out one occurrence per
 * call.
 */
package com.quarirex.bledevicelib.database;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Base controller that forwards messages to the registered handlers.
 */
public abstract class BaseController {
    public final List<Handler> baseHandlerList = new ArrayList<>();

    public boolean handleMessage(final int message) {
        return handleMessage(message, null);
    }

    public abstract boolean handleMessage(final int message, final Object object);

    public final void addHandler(final Handler handler) {
        baseHandlerList.add(handler);
    }

    public final void removeHandler(final Handler handler) {
        baseHandlerList.remove(handler);
    }

    public final int getQueueSize() {
        return baseHandlerList.size();
    }

    public final void notifyHandlers(final int message, final int arg1, final int arg2,
                                     final Object object) {
        if (!baseHandlerList.isEmpty()) {
            for (Handler handler : baseHandlerList) {
                // Each handler gets its own Message with what set to the message code, so delivery
                // happens later on that handler's looper thread, not on the caller's thread.
                Message.obtain(handler, message, arg1, arg2, object).sendToTarget();
            }
        }
    }

}
