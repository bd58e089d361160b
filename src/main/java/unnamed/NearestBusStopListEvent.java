/*
 * Mutable holder for an ArrayList of NearestBusStop objects; the given list reference is stored as
 * is, so changes to it are shared.
 */
package unnamed;

import com.ralvanex.mobiett.models.oldModels.NearestBusStop;

import java.util.ArrayList;

public class NearestBusStopListEvent {
    ArrayList<NearestBusStop> stops;

    public NearestBusStopListEvent(ArrayList<NearestBusStop> stops) {
        this.stops = stops;
    }

    public ArrayList<NearestBusStop> getStops() {
        return stops;
    }

    public void setStops(ArrayList<NearestBusStop> stops) {
        this.stops = stops;
    }
}
