/*
 * Timer callback that stops a LocationTracker's location updates once its timeout time has passed.
 */
package unnamed;

public final class LocationTimeoutListener implements TimerListener {
    public final LocationTracker manager;

    public LocationTimeoutListener(LocationTracker manager) {
        this.manager = manager;
    }

    @Override
    public final void onTimer(TimerEvent event) {
        LocationTracker manager = this.manager;
        // A timeout time of zero or below is ignored; otherwise updates stop on the first timer
        // event after that time.
        if (LocationTracker.getTimeoutTime(manager) > 0 && LocationTracker.getTimeoutTime(manager) < System.currentTimeMillis()) {
            LogUtil.log(4, LocationTracker.getTag(), "No location received in 90 seconds , stopping LocationManager");
            LocationTracker.stopLocationUpdates(manager);
        }
    }

}
