/*
 * Mutable holder for an ArrayList of City objects; the list reference is stored and returned as
 * given, not copied.
 */
package unnamed;

import com.ralvanex.mobiett.models.oldModels.City;

import java.util.ArrayList;

public class CitiesEvent {
    private ArrayList<City> cities;

    public CitiesEvent(ArrayList<City> cities) {
        this.cities = cities;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
