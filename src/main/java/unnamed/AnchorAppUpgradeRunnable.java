/*
 * Carries the receiver, context and replacing flag so the upgrade notice can run on another
 * thread. run() hands the receiver, context and flag to the receiver class's static
 * notifyAnchorAppUpgraded.
 */
package unnamed;

import android.content.Context;

import com.lanrilor.sdk.AbstractSDKBroadcastReceiver;

/**
 * Tells the app's intent service, off the receiver's thread, that the anchor app was upgraded.
 */
public class AnchorAppUpgradeRunnable implements Runnable {
    public final AbstractSDKBroadcastReceiver receiver;
    public final Context context;
    /**
     * Passed on unchanged, so the receiver can tell a package replacement from a fresh install.
     */
    public final boolean isReplacing;
    public final String action;

    public AnchorAppUpgradeRunnable(AbstractSDKBroadcastReceiver receiver, Context context, boolean isReplacing, String action) {
        this.receiver = receiver;
        this.context = context;
        this.isReplacing = isReplacing;
        this.action = action;
    }

    @Override
    public void run() {
        AbstractSDKBroadcastReceiver.notifyAnchorAppUpgraded(receiver, context, isReplacing);
    }
}
