/*
 * Mutable holder for a single BusStop, set at construction and replaceable later through its
 * setter.
 */
package unnamed;

import com.ralvanex.mobiett.models.modelswithcode.BusStop;

public class BusStopEvent {
    BusStop stop;

    public BusStopEvent(BusStop stop) {
        this.stop = stop;
    }

    public BusStop getStop() {
        return stop;
    }

    public void setStop(BusStop stop) {
        this.stop = stop;
    }
}
