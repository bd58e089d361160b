/*
 * Mutable holder for a List of TopUpsData; the caller's list reference is stored as given, so both
 * sides share it.
 */
package unnamed;

import com.ralvanex.mobiett.models.newmodels.TopUpsData;

import java.util.List;

public class TopUpsListEvent {
    List<TopUpsData> topUps;

    public TopUpsListEvent(List<TopUpsData> topUps) {
        this.topUps = topUps;
    }

    public List<TopUpsData> getTopUps() {
        return topUps;
    }

    public void setTopUps(List<TopUpsData> topUps) {
        this.topUps = topUps;
    }
}
