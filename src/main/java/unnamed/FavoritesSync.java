/*
 * Keeps a process-wide favourites list in AppState.favorites and answers lookups against it.
 * syncFavorites fetches the logged-in user's favourites for the selected city on an IO thread. On
 * the main thread it then reorders them, bus lines first and bus stops after, and publishes that
 * list. The lookup methods scan whatever list is published at call time, and each of them needs
 * AppState.favorites to be non-null.
 */
package unnamed;

import android.content.Context;

import com.ralvanex.mobiett.models.oldModels.Favorite;

import java.util.ArrayList;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FavoritesSync {

    public static void syncFavorites(Context context) {
        // Nothing is fetched unless a non-empty user guid is stored.
        if (AppPreferences.getLoggedInUserGuid(context) != null && !AppPreferences.getLoggedInUserGuid(context).equals("")) {
            MobiettOldApiHolder apiHolder = new MobiettOldApiHolder(context);
            String selectedCityId = AppPreferences.getSelectedCityId(context);
            apiHolder.getApi().getFavorites(AppPreferences.getLoggedInUserGuid(context), selectedCityId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

                // Holds the last list emitted by onNext so that onCompleted can process it.
                ArrayList<Favorite> favorites;

                @Override
                public void onNext(Object object) {
                    setFavorites((ArrayList<Favorite>) object);
                }

                // On error AppState.favorites is left as it was.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onCompleted() {
                    // Rebuilds the received list in place: [stop A, line B, other, line C] becomes
                    // [line B, line C, stop A], and types other than busLine and busStop are
                    // dropped.
                    ArrayList<Favorite> busLineFavorites = new ArrayList<>();
                    ArrayList<Favorite> busStopFavorites = new ArrayList<>();
                    if (favorites != null) {
                        for (Favorite favorite : favorites) {
                            if (favorite.getType().equals("busLine")) {
                                busLineFavorites.add(favorite);
                            } else if (favorite.getType().equals("busStop")) {
                                busStopFavorites.add(favorite);
                            }
                        }
                        favorites.clear();
                        favorites.addAll(busLineFavorites);
                        favorites.addAll(busStopFavorites);
                        busLineFavorites.clear();
                        busStopFavorites.clear();
                        // The same list object that came from the API is the one published.
                        AppState.favorites = favorites;
                    }
                }

                public void setFavorites(ArrayList<Favorite> favorites) {
                    this.favorites = favorites;
                }

            });
        }
    }

    /**
     * Linear scan where the first match wins; returns false on an empty list or when no entry's
     * bus line id equals the argument.
     */
    public static boolean hasBusLine(String busLineId) {
        boolean hasFavorite = false;
        for (int i = 0; i < AppState.favorites.size(); i++) {
            if (AppState.favorites.get(i).getBusLine() != null && AppState.favorites.get(i).getBusLine().getId().equals(busLineId)) {
                hasFavorite = true;
                break;
            }
        }
        return hasFavorite;
    }

    public static boolean hasBusStop(String busStopId) {
        boolean hasFavorite = false;
        for (int i = 0; i < AppState.favorites.size(); i++) {
            // The argument is parsed as an int only for entries that have a bus stop, so a
            // non-numeric id throws NumberFormatException only once such an entry is reached.
            if (AppState.favorites.get(i).getBusStop() != null && AppState.favorites.get(i).getBusStop().getId() == Integer.parseInt(busStopId)) {
                hasFavorite = true;
                break;
            }
        }
        return hasFavorite;
    }

    /**
     * Returns the favourite's own id, not the line id, or an empty string when nothing matches.
     */
    public static String getBusLineFavoriteId(String busLineId) {
        String favoriteId = "";
        for (int i = 0; i < AppState.favorites.size(); i++) {
            if (AppState.favorites.get(i).getBusLine() != null && AppState.favorites.get(i).getBusLine().getId().equals(busLineId)) {
                favoriteId = AppState.favorites.get(i).getId();
                break;
            }
        }
        return favoriteId;
    }

    /**
     * Same int parsing as hasBusStop; returns an empty string when no stop matches.
     */
    public static String getBusStopFavoriteId(String busStopId) {
        String favoriteId = "";
        for (int i = 0; i < AppState.favorites.size(); i++) {
            if (AppState.favorites.get(i).getBusStop() != null && AppState.favorites.get(i).getBusStop().getId() == Integer.parseInt(busStopId)) {
                favoriteId = AppState.favorites.get(i).getId();
                break;
            }
        }
        return favoriteId;
    }

    /**
     * Matches on the line code instead of the line id, still returning the favourite's id or an
     * empty string.
     */
    public static String getBusLineFavoriteIdByCode(String busCode) {
        String favoriteId = "";
        for (int i = 0; i < AppState.favorites.size(); i++) {
            if (AppState.favorites.get(i).getBusLine() != null && AppState.favorites.get(i).getBusLine().getCode().equals(busCode)) {
                favoriteId = AppState.favorites.get(i).getId();
                break;
            }
        }
        return favoriteId;
    }
}
