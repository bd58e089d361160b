/*
 * Mutable holder for a List of ParkingPointsData; constructor and setter keep the caller's list
 * reference rather than a copy, so later changes to that list show here.
 */
package unnamed;

import com.ralvanex.mobiett.models.newmodels.ParkingPointsData;

import java.util.List;

public class ParkingPointsListEvent {
    List<ParkingPointsData> parkingPoints;

    public ParkingPointsListEvent(List<ParkingPointsData> parkingPoints) {
        this.parkingPoints = parkingPoints;
    }

    public List<ParkingPointsData> getParkingPoints() {
        return parkingPoints;
    }

    public void setParkingPoints(List<ParkingPointsData> parkingPoints) {
        this.parkingPoints = parkingPoints;
    }
}
