/*
 * Holder for one NearestBusStop, fixed after construction because no setter is provided.
 */
package unnamed;

import com.ralvanex.mobiett.models.oldModels.NearestBusStop;

public class NearestBusStopEvent {
    private NearestBusStop stop;

    public NearestBusStopEvent(NearestBusStop stop) {
        this.stop = stop;
    }

    public NearestBusStop getStop() {
        return stop;
    }

}
