/*
 * Callbacks for picking a bus stop, or a live bus line together with its list position.
 */
package unnamed;

import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;

public interface StopLineSelectionListener {
    public void onStopSelected(BusStop stop);

    public void onLineSelected(LiveBusLine busLine, int position);
}
