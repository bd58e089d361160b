/*
 * Binds top-up points to card rows in a RecyclerView and reports row taps to a caller-supplied
 * listener. Creation and binding forward to inflateViewHolder and bindViewHolder. Each row shows
 * one fixed title string, the point's address and, when known, its distance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.TopUpsData;

import java.util.List;

public class TopUpAdapter extends RecyclerView.Adapter {
    private List<TopUpsData> topUps;


    private Context context;

    private final TopUpClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder creates every holder this adapter hands out.
        bindViewHolder((TopUpViewHolder) holder, position);
    }

    public TopUpAdapter(Context context, List<TopUpsData> topUps, TopUpClickListener listener){

        this.topUps = topUps;
        this.listener = listener;
        this.context = context;
    }


    public TopUpViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        // Not attached to the parent here; the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_top_up_cardview, parent, false);
        // match parent width, wrap content height
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        return new TopUpViewHolder(v);
    }

    public void bindViewHolder(TopUpViewHolder holder, int position) {



        // Rebinding on every bind makes a recycled row report the point it now displays.
        holder.bindClickListener(topUps.get(position), listener);


        holder.addressText.setText(topUps.get(position).getAddress());

        // Every row gets the same localised title; only the address and the distance differ
        // between points.
        holder.titleText.setText(context.getResources().getString(R.string.top_up_points_name));

        // Distance is set only when the point has one.
        if(topUps.get(position).getDistance() != null)
            holder.distanceText.setText(AppUtils.formatDistance(topUps.get(position).getDistance().doubleValue(), context));

    }

    @Override
    public int getItemCount() {
        return topUps.size();
    }

    public class TopUpViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView addressText;
        TextView distanceText;


        public TopUpViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.txt_top_ups_title);
            addressText = (TextView) itemView.findViewById(R.id.txt_top_ups_address);
            distanceText = (TextView) itemView.findViewById(R.id.txt_top_ups_distance);

            // Bold is applied once, when the holder is created, since the title style never varies
            // between rows.
            titleText.setTypeface(null, Typeface.BOLD);

        }

        public void bindClickListener(final TopUpsData data, final TopUpClickListener listener){

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopUpSelected(data);
                }
            });

        }


    }

    /**
     * Implemented by the owning list screen, to react when a top-up row is tapped.
     */
    public interface TopUpClickListener {
        void onTopUpSelected(TopUpsData data);
    }
}
