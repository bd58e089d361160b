/*
 * Wraps a LocationTracker.LocationCallback2 so it can travel as one EventBus object;
 * FastAlarmDialog posts one carrying itself from onCreate.
 */
package unnamed;

public class ActivityCallbackHolder {
    private LocationTracker.LocationCallback2 listener;

    public ActivityCallbackHolder(LocationTracker.LocationCallback2 listener) {
        this.listener = listener;
    }

    public LocationTracker.LocationCallback2 getListener() {
        return listener;
    }

    public void setListener(LocationTracker.LocationCallback2 listener) {
        this.listener = listener;
    }
}
