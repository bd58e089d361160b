/*
 * Binds a RecyclerView list of stops along a bus line, one row per Bus entry. Each row shows the
 * stop name, a marker text on the selected entry, and an icon picked from the live buses at that
 * stop. onCreateViewHolder inflates full-width rows, onBindViewHolder fills them and hands the
 * listener to the holder, and setStopIcon chooses the icon. The list and the selection are fixed
 * at construction, and the list is kept by reference in a field.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.Bus;
import com.ralvanex.mobiett.models.oldModels.LiveBus;

import java.util.ArrayList;

public class BusLineStopsAdapter extends RecyclerView.Adapter<BusLineStopsAdapter.BusStopsViewHolder> {

    private Context context;
    private ArrayList<Bus> buses;
    private final BusStopClickListener listener;
    private Bus selectedBus;
    private int selectedPosition;

    public BusLineStopsAdapter(Context context,
                               ArrayList<Bus> buses,
                               @Nullable Bus selectedBus,
                               final BusStopClickListener listener) {
        this.context = context;
        this.buses = buses;
        this.listener = listener;
        this.selectedBus = selectedBus;
        // indexOf compares with equals, so selectedPosition is -1 when selectedBus is null or not
        // in the list; buses must not be null here.
        this.selectedPosition = buses.indexOf(selectedBus);
    }


    @Override
    public BusStopsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bus_line_stop2, parent, false);
        // The explicit params make each row match the RecyclerView's width and wrap its content
        // height.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new BusStopsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BusStopsViewHolder holder, int position) {
        holder.bind(buses.get(position), listener, position);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                             RelativeLayout.LayoutParams.WRAP_CONTENT);

        Bus bus = buses.get(position);
        holder.stopName.setText(bus.getBusStop().getName());
        // The bus letter is hidden on every bind and shown again only by setStopIcon, so a reused
        // holder never keeps a letter from an earlier bind.
        holder.busChar.setVisibility(View.GONE);
        // The selection is matched by reference here, unlike the equals-based indexOf in the
        // constructor.
        if (selectedBus != null && bus == selectedBus) {
            holder.nearText.setText(R.string.close_stop);
        } else {
            holder.nearText.setText("");
        }

        if (position == 0) {
            // Only the first row's icon gets a 20-pixel top margin; other rows get zero margins
            // because the params are rebuilt on each bind.
            params.setMargins(0, 20, 0, 0);
            holder.detailImage.setLayoutParams(params);
        } else {
            params.setMargins(0, 0, 0, 0);
            holder.detailImage.setLayoutParams(params);
        }

        if (position != getItemCount()) {
            setStopIcon(holder, bus, position, selectedPosition);
        } else {
            holder.detailImage.setImageResource(R.drawable.bus_stop_empty_last);
        }

    }

    /**
     * A stop with no live buses gets the empty stop icon, or its last-row variant on the final
     * row. Otherwise the first bus after AppUtils.sortByDepot decides the icon: disabled when its
     * GPS is not current, else blue when AppUtils.isFirstBusNotDepot holds for the stop's bus list
     * and red when it does not. A non-empty expedition time sign on that bus is shown in busChar.
     */
    private void setStopIcon(BusStopsViewHolder holder, Bus bus, int position, int selectedBusPosition) {

        if (bus.getBuses().isEmpty()) {
            if (position == (getItemCount() - 1)) {
                holder.detailImage.setImageResource(R.drawable.bus_stop_empty_last);
            } else {
                holder.detailImage.setImageResource(R.drawable.bus_stop_empty);
            }
        } else {
            // bus.getBuses() is non-empty in this branch, so sortByDepot has a first element.
            LiveBus liveBus = AppUtils.sortByDepot(bus.getBuses()).get(0);
            // Null and empty signs both leave busChar hidden, as onBindViewHolder set it.
            if (liveBus.getInfo().getExpeditionTimeSign() != null && !liveBus.getInfo().getExpeditionTimeSign().equals("")) {
                holder.busChar.setVisibility(View.VISIBLE);
                holder.busChar.setText(liveBus.getInfo().getExpeditionTimeSign());
            }
            if (liveBus.isGpsActual()) {
                if (AppUtils.isFirstBusNotDepot(bus.getBuses())) {
                    holder.detailImage.setImageResource(R.drawable.bus_stop_blue_bus);
                } else {
                    holder.detailImage.setImageResource(R.drawable.bus_stop_red_bus);
                }

            } else {
                holder.detailImage.setImageResource(R.drawable.bus_stop_disable_bus);
            }
        }
    }

    @Override
    public int getItemCount() {
        return buses == null ? 0 : buses.size();
    }

    class BusStopsViewHolder extends RecyclerView.ViewHolder {

        TextView stopName, nearText, busChar;
        ImageView detailImage;

        public BusStopsViewHolder(View itemView) {
            super(itemView);

            stopName = (TextView) itemView.findViewById(R.id.txt_line_name);
            nearText = (TextView) itemView.findViewById(R.id.txt_near);
            detailImage = (ImageView) itemView.findViewById(R.id.bus_detail_image);
            busChar = (TextView) itemView.findViewById(R.id.txt_bus_char);
        }

        /**
         * The click handlers capture the bus and position of this bind, and binding again replaces
         * them.
         */
        void bind(final Bus bus, final BusStopClickListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStopClick(bus);
                }
            });

            detailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDetailClick(bus, position);
                }
            });
        }
    }

    public interface BusStopClickListener {
        void onStopClick(Bus bus);

        void onDetailClick(Bus bus, int position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView reuses a holder
        // only for the same position.
        return position;
    }
}
