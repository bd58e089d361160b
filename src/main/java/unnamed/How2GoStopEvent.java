/*
 * Mutable holder for one How2GoStop, set at construction and replaceable through its setter.
 */
package unnamed;

import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoStop;

public class How2GoStopEvent {
    How2GoStop stop;

    public How2GoStopEvent(How2GoStop stop) {
        this.stop = stop;
    }

    public How2GoStop getStop() {
        return stop;
    }

    public void setStop(How2GoStop stop) {
        this.stop = stop;
    }
}
