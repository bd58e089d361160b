/*
 * Mutable holder for one platform android.location.Location, not the app's own Location model.
 */
package unnamed;

import android.location.Location;

public class LocationEvent {
    private Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
