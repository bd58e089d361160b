package unnamed;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar's local items, added before the stops arrive: none, as the radar shows only the
 * stops it was opened with.
 */
public class StopsLoader {

    public StopsLoader(Resources resources) {
    }

    public List<MapItem> getMarkers() {
        return new ArrayList<>();
    }
}
