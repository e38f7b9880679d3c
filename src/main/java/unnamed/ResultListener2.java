/*
 * Binder interface that receives a RemoteServiceInterface result through onResult.
 */
package unnamed;

import android.os.IInterface;

public interface ResultListener2 extends IInterface {

    void onResult(RemoteServiceInterface remoteServiceInterface);
}
