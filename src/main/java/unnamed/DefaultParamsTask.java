/*
 * Hands a bundle of default event parameters and a service request to the event service that
 * belongs to the owning EventAnalytics. If no service is available, or the remote call throws
 * RemoteException, it logs an error and returns, and nothing retries the send.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Runnable that is responsible for invoking default event parameter service method.
 */
public final class DefaultParamsTask implements Runnable {
    public final EventAnalytics owner;
    public final Bundle params;
    public final ServiceRequest request;

    public DefaultParamsTask(EventAnalytics eventAnalytics, Bundle params, ServiceRequest request) {
        this.owner = eventAnalytics;
        this.params = params;
        this.request = request;
    }

    @Override
    public final void run() {
        // The service is looked up when run executes rather than at construction, so a service
        // that became available after the task was created is still used.
        EventService eventService = EventAnalytics.getEventService(owner);
        if (eventService == null) {
            owner.getLogger().error().log("Failed to send default event parameters to service");
            return;
        }

        try {
            eventService.sendDefaultParams(params, request);
        } catch (RemoteException e) {
            owner.getLogger()
                    .error()
                    .log("Failed to send default event parameters to service", e);
        }
    }
}
