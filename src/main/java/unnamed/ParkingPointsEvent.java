/*
 * Mutable holder for one ParkingPointsData object, set at construction and replaceable later
 * through its setter.
 */
package unnamed;

import com.ralvanex.mobiett.models.newmodels.ParkingPointsData;

public class ParkingPointsEvent {
    ParkingPointsData data;

    public ParkingPointsEvent(ParkingPointsData data) {
        this.data = data;
    }

    public ParkingPointsData getData() {
        return data;
    }

    public void setData(ParkingPointsData data) {
        this.data = data;
    }
}
