/*
 * Mutable holder for an ArrayList of Favorite objects; constructor and setter store the given list
 * reference itself, so callers share it.
 */
package unnamed;

import com.ralvanex.mobiett.models.oldModels.Favorite;

import java.util.ArrayList;

public class FavoritesEvent {
    private ArrayList<Favorite> favorites;

    public FavoritesEvent(ArrayList<Favorite> favorites) {
        this.favorites = favorites;
    }

    public ArrayList<Favorite> getFavorites() {
        return favorites;
    }

    public void setFavorites(ArrayList<Favorite> favorites) {
        this.favorites = favorites;
    }
}
