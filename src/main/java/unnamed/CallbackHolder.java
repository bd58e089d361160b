/*
 * Mutable holder for one LocationTracker.SettingsCallback, so the callback can be passed around as
 * a single object and swapped later.
 */
package unnamed;

public class CallbackHolder {
    private LocationTracker.SettingsCallback listener;

    public CallbackHolder(LocationTracker.SettingsCallback listener) {
        this.listener = listener;
    }

    public LocationTracker.SettingsCallback getListener() {
        return listener;
    }

    public void setListener(LocationTracker.SettingsCallback listener) {
        this.listener = listener;
    }
}
