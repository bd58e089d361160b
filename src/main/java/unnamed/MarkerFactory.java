/*
 * Builds Google Maps marker options whose icon is a bitmap drawn from an inflated indexed-pin
 * layout that shows the given text. The view is measured and laid out off-screen against the
 * display size, then drawn into an ARGB_8888 bitmap of its measured size.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvanex.mobiett.R;

public class MarkerFactory {

    public static MarkerOptions createRouteMarker(Activity context, Double latitude, Double longitude, String index) {
        MarkerOptions markerOptions = new MarkerOptions();
        // Unboxing a null latitude or longitude throws NullPointerException.
        markerOptions.position(new LatLng(latitude, longitude));

        //custom marker according to dimens
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Inflated without a parent, so layout params are set by hand below.
        View customMarkerView = LayoutInflater.from(context).inflate(R.layout.marker_route_pin_indexed, null);

        ((TextView)customMarkerView.findViewById(R.id.txt_stop_index)).setText(index);

        // Raw pixel counts act as measure specs whose mode bits are zero, which means UNSPECIFIED,
        // so the view takes its content size.
        customMarkerView.measure(displaymetrics.widthPixels, displaymetrics.heightPixels);
        customMarkerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        customMarkerView.layout(0, 0, displaymetrics.widthPixels, displaymetrics.heightPixels);
        customMarkerView.buildDrawingCache();

        // The measured size sets the icon, so it fits the content; a zero measured width or height
        // makes createBitmap throw IllegalArgumentException.
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(),
                customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        customMarkerView.draw(canvas);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(returnedBitmap));

        return markerOptions;
    }
}
