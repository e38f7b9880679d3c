package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The remote service that EventAnalytics sends default event parameters and the current screen
 * to.
 */
public interface EventService {
    void sendDefaultParams(Bundle params, ServiceRequest request) throws RemoteException;

    void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName) throws RemoteException;
}
