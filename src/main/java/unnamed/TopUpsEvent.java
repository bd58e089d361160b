/*
 * Mutable holder for one TopUpsData object, set at construction and replaceable later.
 */
package unnamed;

import com.ralvanex.mobiett.models.newmodels.TopUpsData;

public class TopUpsEvent {
    TopUpsData data;

    public TopUpsEvent(TopUpsData data) {
        this.data = data;
    }

    public TopUpsData getData() {
        return data;
    }

    public void setData(TopUpsData data) {
        this.data = data;
    }
}
