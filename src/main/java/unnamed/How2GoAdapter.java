/*
 * Binds a RecyclerView of search results that are either places or bus stops, told apart by
 * routeType. onBindViewHolder sets the name and district on every row. It then either hides the
 * stop code and shows the place icon, or shows the stop_code label with the stop id and the stop
 * icon. The holder sends row clicks to the listener along with the bound stop.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoStop;

import java.util.ArrayList;

public class How2GoAdapter extends RecyclerView.Adapter<How2GoAdapter.How2GoViewHolder> {

    private ArrayList<How2GoStop> stops;
    private final How2GoClickListener listener;
    private Context context;

    public How2GoAdapter(Context context,
                         ArrayList<How2GoStop> stops,
                         How2GoClickListener listener) {
        this.stops = stops;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public How2GoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cbs_how2go_search,
                                                                     parent,
                                                                     false);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                                                   RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new How2GoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(How2GoViewHolder holder, int position) {
        holder.bind(stops.get(position), listener);
        holder.stopName.setText(stops.get(position).stopName);
        // String.format with "%s" writes a null district as the text "null" instead of failing.
        holder.district.setText(String.format("%s", stops.get(position).district));
        // Any exception in the type-dependent part, such as a null routeType, is logged, and the
        // row keeps whatever code visibility and icon its holder last had; the name and district
        // are already set by then.
        try {
            // Only the exact lowercase "poi" counts as a place; any other value is shown as a
            // stop.
            if (stops.get(position).routeType.equals("poi")) {
                holder.stopCode.setVisibility(View.GONE);
                // setBackground draws the icon as the ImageView's background, not as its image
                // source.
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.icon_search_poi));
            } else {
                holder.stopCode.setVisibility(View.VISIBLE);
                holder.stopCode.setText(String.format("%s %s",
                                                      context.getResources().getString(R.string.stop_code),
                                                      stops.get(position).stopId));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.icon_global_busstop));
            }
        } catch (Exception e) {
            Log.e("How2GoSearchAdapter", "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reads as empty.
        return stops == null ? 0 : stops.size();
    }

    public class How2GoViewHolder extends RecyclerView.ViewHolder {

        TextView stopName, district, stopCode;
        ImageView icon;

        public How2GoViewHolder(View itemView) {
            super(itemView);
            stopName = (TextView) itemView.findViewById(R.id.txt_stop_name);
            district = (TextView) itemView.findViewById(R.id.txt_detail_county);
            icon = (ImageView) itemView.findViewById(R.id.item_search_image);
            stopCode = (TextView) itemView.findViewById(R.id.txt_code);
        }

        /**
         * The listener gets the stop captured when the row was last bound.
         */
        public void bind(final How2GoStop stop, final How2GoClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStopClick(stop);
                }
            });
        }
    }

    public interface How2GoClickListener {
        void onStopClick(How2GoStop stop);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so holders are never shared between positions.
        return position;
    }
}
