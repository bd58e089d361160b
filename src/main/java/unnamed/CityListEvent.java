/*
 * Mutable holder for an ArrayList of City objects; constructor and setter keep the given list
 * reference itself, so callers share it.
 */
package unnamed;

import com.ralvanex.mobiett.models.oldModels.City;

import java.util.ArrayList;

public class CityListEvent {
    private ArrayList<City> cities;

    public CityListEvent(ArrayList<City> cities) {
        this.cities = cities;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
