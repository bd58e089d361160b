/*
 * Fills the body of Google Maps marker info windows from a shared map of marker ids to model
 * objects. getInfoWindow returns null, so the map keeps its default window frame and asks
 * getInfoContents for the body. getInfoContents looks up the marker's object and inflates a bus
 * stop or a live bus layout to match. Any other or missing object yields null, which leaves the
 * default contents. formatDirection wraps a direction text in a localised format for both kinds of
 * marker.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.oldModels.LiveBus;

import java.lang.ref.WeakReference;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    String text = "";
    private LayoutInflater inflater;
    private ArrayMap<String, Object> markerData;
    /**
     * Holds the application context weakly; once it has been cleared, formatDirection falls back
     * to the raw text.
     */
    private final WeakReference<Context> contextRef;
    /**
     * In compact mode a stop shows its bus line codes instead of its stop code.
     */
    boolean compact;

    /**
     * A null description gives an empty string, and a null context returns the description
     * unformatted.
     */
    public static String formatDirection(Context context, String rawDescription) {
        String direction = "";
        if (rawDescription != null) {
            direction = (context != null) ? context.getString(R.string.direction_capitalize, rawDescription) : rawDescription;
        }
        return direction;
    }

    public MarkerInfoWindowAdapter(Context context, ArrayMap<String, Object> markerData) {
        inflater = LayoutInflater.from(context);
        this.markerData = markerData;
        contextRef = new WeakReference<Context>(context.getApplicationContext());
    }

    public MarkerInfoWindowAdapter(Context context, ArrayMap<String, Object> markerData, boolean compact) {
        inflater = LayoutInflater.from(context);
        this.markerData = markerData;
        contextRef = new WeakReference<Context>(context.getApplicationContext());
        this.compact = compact;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // markerData is keyed by Marker.getId, so a marker only gets custom contents if its object
        // was stored under that id.
        Object object = markerData.get(marker.getId());

        if (object instanceof BusStop) {
            View v = inflater.inflate(R.layout.map_info_bus_stop, null);


            ImageView icon = (ImageView) v.findViewById(R.id.marker_icon);
            TextView text1 = (TextView) v.findViewById(R.id.marker_text1);
            TextView text2 = (TextView) v.findViewById(R.id.marker_text2);
            TextView text3 = (TextView) v.findViewById(R.id.marker_text3);


            BusStop busStop = (BusStop) object;
            text1.setText(busStop.getName());
            text2.setText(formatDirection(contextRef.get(), busStop.getdirectionDescription()));
            icon.setImageResource(R.drawable.icon_global_busstop);

            if (compact) {
                // getBusLinesCode must not be null, and an empty string hides the third line.
                if (!busStop.getBusLinesCode().equals("")) {
                    text3.setVisibility(View.VISIBLE);
                    text3.setText(busStop.getBusLinesCode());
                } else {
                    text3.setVisibility(View.GONE);
                }
            } else {
                // Outside compact mode the visibility of the third line is left as the layout sets
                // it.
                text3.setText(String.format("%s %s", v.getResources().getString(R.string.stop_code), busStop.getCode()));
            }
            return v;
        } else if (object instanceof LiveBus) {
            View v = inflater.inflate(R.layout.map_info_bus_line, null);

            ImageView icon = (ImageView) v.findViewById(R.id.marker_icon);
            TextView text1 = (TextView) v.findViewById(R.id.marker_text1);
            TextView text2 = (TextView) v.findViewById(R.id.marker_text2);
            TextView text3 = (TextView) v.findViewById(R.id.marker_text3);

            LiveBus bus = (LiveBus) object;
            text1.setText(bus.getDoorNo());
            text2.setText(formatDirection(contextRef.get(), bus.getDirectionDescription()));
            // Drops the first 11 characters of the date and shows the rest, so the string must be
            // at least 11 characters long. Exactly 11 characters gives an empty time, which hides
            // the line.
            String time = bus.getLastUpdatedDate().substring(11);
            if (!time.equals("")) {
                text3.setVisibility(View.VISIBLE);
                text3.setText(String.format("%s %s", v.getResources().getString(R.string.lastUpdatedDate), time));
            } else {
                text3.setVisibility(View.GONE);
            }


            return v;

        } else {
            return null;
        }
    }


}
