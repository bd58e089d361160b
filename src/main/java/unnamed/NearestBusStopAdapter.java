/*
 * Lists nearby bus stops in a RecyclerView and reports a tapped row's NearestBusStop to an
 * OnStopClickListener. Each row shows the stop name, its scaled distance, the direction text cut
 * at the first hyphen, the stop code and up to five bus line codes. Lower-cased copies of these
 * serve as the views' content descriptions.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.NearestBusStop;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NearestBusStopAdapter extends RecyclerView.Adapter<NearestBusStopAdapter.NearestBusStopViewHolder> {


    public interface OnStopClickListener {
        void onClick(NearestBusStop busStop);
    }

    private final OnStopClickListener listener;


    private ArrayList<NearestBusStop> stops;

    private Context context;

    public NearestBusStopAdapter(Context context,ArrayList<NearestBusStop> stops, OnStopClickListener listener) {
        this.stops = stops;
        this.listener = listener;
        this.context = context;
    }


    @Override
    public NearestBusStopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bustops, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new NearestBusStopViewHolder(view);
    }




    @Override
    public void onBindViewHolder(NearestBusStopViewHolder nearestBusStopViewHolder, int position) {

        // The click handler is replaced on each bind so a reused holder reports the stop it now
        // shows.
        nearestBusStopViewHolder.bind(stops.get(position), listener);
        String codes = "";


        nearestBusStopViewHolder.nameView.setText(stops.get(position).getBusStop().getName());
        nearestBusStopViewHolder.nameView.setContentDescription(stops.get(position).getBusStop().getName().toLowerCase());
        // The distance is multiplied by 1000 and rounded to a whole number by the "#" pattern,
        // e.g. 0.2346 gives "235 m"; exactly 0 shows nothing.
        String distance = stops.get(position).getDistance() == 0 ? "" : new DecimalFormat("#").format((stops.get(position).getDistance()) * 1000) + " m";
        nearestBusStopViewHolder.distanceView.setText(distance);
        // Index 0 keeps the part before the first hyphen; the same call is made again for the
        // content description.
        nearestBusStopViewHolder.directionView.setText(formatDirection(stops.get(position).getBusStop().getdirectionDescription(), 0));
        nearestBusStopViewHolder.directionView.setContentDescription(formatDirection(stops.get(position).getBusStop().getdirectionDescription(), 0).toLowerCase());
        nearestBusStopViewHolder.codeView.setText(String.format("%s %s", context.getResources().getString(R.string.stop_code), String.valueOf(stops.get(position).getBusStop().getCode())));
        // The content description holds the bare code, without the stop code label shown in the
        // text.
        nearestBusStopViewHolder.codeView.setContentDescription(stops.get(position).getBusStop().getCode().toLowerCase());

        // At most five line codes are listed: with 7 lines codeCount is 5, with 3 lines it is 3.
        int codeCount = 5;
        if (stops.get(position).getBusStopFindAllBusLines().size() < 5) {
            codeCount = stops.get(position).getBusStopFindAllBusLines().size();
        }

        for (int i = 0; i < codeCount; i++) {
            // Each code is followed by a space, so the joined text ends with a trailing space.
            codes += stops.get(position).getBusStopFindAllBusLines().get(i).getCode() + " ";
        }
        nearestBusStopViewHolder.codesView.setContentDescription(codes.toLowerCase());

        nearestBusStopViewHolder.codesView.setText(codes);
    }

    @Override
    public int getItemCount() {
        // stops must not be null here.
        return stops.size();
    }

    public class NearestBusStopViewHolder extends RecyclerView.ViewHolder {


        TextView nameView;
        TextView directionView;
        TextView distanceView;
        TextView codeView;
        TextView codesView;

        public NearestBusStopViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.list_item_busstop_name);
            directionView = (TextView) view.findViewById(R.id.list_item_bustop_direction);
            distanceView = (TextView) view.findViewById(R.id.list_item_busstop_distance);
            codeView = (TextView) view.findViewById(R.id.list_item_code);
            codesView = (TextView) view.findViewById(R.id.list_item_busstop_codes);

        }

        public void bind(final NearestBusStop nearestBusStop, final OnStopClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onClick(nearestBusStop);
                }
            });

        }
    }

    /**
     * Splits on the first hyphen only, and index 0 takes the part before it: "A - B - C" gives
     * "A". The index is clamped, so a text with no hyphen is used whole. direction may not be null.
     */
    private String formatDirection(String direction, int index) {
        String[] strings = direction.split("-", 2);
        index = Math.min(index, strings.length - 1);//Avoid Index out of bound
        return context.getString(R.string.direction_capitalize, strings[index].trim());
    }

}
