/*
 * Builds, in code, a scrollable list of coloured dots with labels from ENTRIES and shows it in an
 * alert dialog with an OK button. Rows appear in table order, each pairing a colour resource with
 * its label.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.customviews.CircleView;

/**
 * Explains the colours of the trip planner's routes: one row per way of travel with its colour,
 * the same colours the route screens draw the legs in.
 */
public class LegendDialog {

    /**
     * Each entry is {colour resource, string resource}; show reads index 0 for the dot and index 1
     * for the label, so the order inside an entry matters, and a new way of travel needs one more
     * pair here.
     */
    private static final int[][] ENTRIES = {
            {R.color.walk_color, R.string.legend_walk},
            {R.color.bus_color, R.string.legend_bus},
            {R.color.metrobus_color, R.string.legend_metrobus},
            {R.color.metro_color, R.string.legend_metro},
            {R.color.tram_color, R.string.legend_tram},
            {R.color.funikuler_color, R.string.legend_funicular},
            {R.color.teleferik_color, R.string.legend_cable_car},
            {R.color.marmaray_color, R.string.legend_marmaray},
            {R.color.sehirhatlari_color, R.string.legend_city_ferry},
            {R.color.ido_color, R.string.legend_ido},
            {R.color.dentur_color, R.string.legend_dentur},
            {R.color.turyol_color, R.string.legend_turyol},
            {R.color.minibus_color, R.string.legend_minibus},
            {R.color.taksi_color, R.string.legend_shared_taxi},
            {R.color.bike_color, R.string.legend_bike},
    };

    private final Context context;

    public LegendDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // Sizes are given in dp and turned into pixels; at density 2 the padding is 40 px, the dot
        // 32 px and the row spacing 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        int dotSize = (int) (16 * density);
        int rowSpacing = (int) (8 * density);

        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // Half padding above and below the list, full padding at the sides.
        rows.setPadding(padding, padding / 2, padding, padding / 2);
        for (int[] entry : ENTRIES) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, rowSpacing, 0, rowSpacing);

            CircleView dot = new CircleView(context);
            // The colour resource is resolved to a colour value before CircleView gets it.
            dot.setColor(ContextCompat.getColor(context, entry[0]));
            row.addView(dot, new LinearLayout.LayoutParams(dotSize, dotSize));

            TextView name = new TextView(context);
            name.setText(entry[1]);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Leaves a gap of half the padding between the dot and the label.
            nameParams.leftMargin = padding / 2;
            row.addView(name, nameParams);

            rows.addView(row);
        }
        // Wrapped so the fifteen rows can scroll when the dialog is taller than the screen.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(rows);

        // OK only closes the dialog; nothing is stored.
        new AlertDialog.Builder(context)
                .setTitle(R.string.legend_dialog_title)
                .setView(scrollView)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
