/*
 * Runnable that sends the current screen, or a cleared screen, to the event service and then tells
 * the owner that it was sent.
 */
package unnamed;

import android.os.RemoteException;

public final class ScreenNameUpdater implements Runnable {


    public final ScreenInfo screen;
    public final EventAnalytics owner;

    public ScreenNameUpdater(EventAnalytics eventAnalytics, ScreenInfo screenInfo) {
        owner = eventAnalytics;
        screen = screenInfo;
    }

    @Override
    public final void run() {
        EventService eventService = EventAnalytics.getService(owner);
        // With no service, the update is dropped with an error log and onScreenSent is not called.
        if (eventService == null) {
            owner.getLogger().error().log("Failed to send current screen to service");
            return;
        }
        try {
            if (screen == null) {
                // A null screen clears the current screen: id 0 and a null name and class are sent
                // along with the package name.
                eventService.setCurrentScreen(0L, null, null, owner.getContext().getPackageName());
            } else {
                eventService.setCurrentScreen(screen.screenId, screen.screenName, screen.screenClass, owner.getContext().getPackageName());
            }
            // Reached only if the remote call returns normally; a RemoteException skips this and
            // is logged instead.
            EventAnalytics.onScreenSent(owner);
        } catch (RemoteException remoteException) {
            owner.getLogger().error().logWithValue("Failed to send current screen to the service", remoteException);
        }
    }
}
