/*
 * Puts the anchor service proxy into SdkManager's static field and links the binder's death to
 * SdkManager's recipient. It then counts down SdkManager's bind latch so a thread blocked in
 * bind() can continue.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Receives the anchor app's service binder for SdkManager and releases the bind() waiting for it.
 */
public class AnchorServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        SdkManager.anchorService = LanriLorSdkService.LanriLorSdkStub.asInterface(service);
        try {
            service.linkToDeath(SdkManager.getDeathRecipient(), 0);
        } catch (RemoteException e) {
            // linkToDeath fails if the remote process is already gone. The proxy is cleared so
            // callers see no service, but the latch below is still released so the waiter does not
            // hang.
            Log.e("LanriLorSDK", "Anchor service died while binding", e);
            SdkManager.anchorService = null;
        }
        if (SdkManager.getBindLatch() != null) {
            SdkManager.getBindLatch().countDown();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the proxy is cleared here; no latch is touched.
        SdkManager.anchorService = null;
    }
}
