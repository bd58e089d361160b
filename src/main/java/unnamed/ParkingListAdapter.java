/*
 * Binds parking points to card rows in a RecyclerView and reports row taps to a caller-supplied
 * listener. onCreateViewHolder and onBindViewHolder forward to inflateViewHolder and
 * bindViewHolder. Those fill a ParkingViewHolder with the point's name, type, capacity and
 * distance, plus an icon and a colour chosen from the type label. The adapter keeps the list it
 * was given and reads it on every bind, so row count and content follow that list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.ParkingPointsData;

import java.util.List;

public class ParkingListAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference; getItemCount and every bind read it directly.
     */
    private List<ParkingPointsData> parkingPoints;

    private Context context;

    private final ParkingClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only place holders are created, and it
        // always returns a ParkingViewHolder.
        bindViewHolder((ParkingViewHolder) holder, position);
    }

    public ParkingListAdapter(Context context, List<ParkingPointsData> parkingPoints, ParkingClickListener listener){
        this.parkingPoints = parkingPoints;
        this.listener = listener;
        this.context = context;

    }

    public ParkingViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        // Inflated without attaching to the parent, because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_ispark_cardview, parent, false);
        // match parent width, wrap content height
             v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT));

        return new ParkingViewHolder(v);
    }

    public void bindViewHolder(ParkingViewHolder holder, int position) {



        // The click listener is rebound on every bind, so a recycled row reports the point it now
        // shows, not the one it showed before.
        holder.bindClickListener(parkingPoints.get(position), listener);

        // Names longer than AppState.SEARCH_RADIUS characters are cut to that many characters plus
        // "..."; with a limit of N, a name of N+4 characters shows its first N characters and
        // three dots. The name must be non-null, since its length is read.
        if (parkingPoints.get(position).getName().length() > AppState.SEARCH_RADIUS)
            holder.titleText.setText(parkingPoints.get(position).getName().substring(0,AppState.SEARCH_RADIUS) + "...");
        else
            holder.titleText.setText(parkingPoints.get(position).getName());

        holder.typeText.setText(parkingPoints.get(position).getType());

        // Joins the localised capacity label and the number with one space; a capacity of 120
        // gives the label, a space, then 120.
        holder.capacityText.setText(String.format("%s %s", context.getString(R.string.ispark_capacity), String.valueOf(parkingPoints.get(position).getCapacity())));

        // Distance is written only when the point carries one.
        if(parkingPoints.get(position).getDistance() != null)
            holder.distanceText.setText(AppUtils.formatDistance(parkingPoints.get(position).getDistance().doubleValue(), context));

        // The default icon is set before the switch so that a recycled row that last showed a
        // bicycle point gets the parking icon back.
        holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.park_ico));

        // Chooses the type label colour by exact string match, and any label not listed gets the
        // default colour. The type must be non-null, since switching on a null String throws
        // NullPointerException.
        switch (parkingPoints.get(position).getType()) {

            case "AÇIK OTOPARK":
                    holder.typeText.setTextColor(
                        context.getResources().getColor(R.color.colorParkLabel_open));
                    break;

            case "KATLI":
                    holder.typeText.setTextColor(context.getResources()
                        .getColor(R.color.colorParkLabel_build));
                    break;

            case "TAKSİ DURAĞI":
                    holder.typeText.setTextColor(context.getResources()
                        .getColor(R.color.colorParkLabel_taxi));
                    break;

            case "YOL ÜSTÜ":
                    holder.typeText.setTextColor(
                        context.getResources().getColor(R.color.colorParkLabel_way));
                    break;

            // Bicycle points share the colour of the "KATLI" case and are the only type that also
            // swaps the icon.
            case "BİSİKLET":
                    holder.typeText.setTextColor(
                        context.getResources().getColor(R.color.colorParkLabel_build));
                    holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.bisiklet));
                    break;

            default:
                    holder.typeText.setTextColor(
                        context.getResources().getColor(R.color.bottomBarPink));
        }
    }

    @Override
    public int getItemCount() {
        return parkingPoints.size();
    }

    public class ParkingViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView typeText;
        TextView capacityText;
        TextView addressText;
        TextView workingHoursText;
        TextView distanceText;

        ImageView iconImage;

        public ParkingViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.txt_ispark_title);
            typeText = (TextView) itemView.findViewById(R.id.txt_ispark_type);
            capacityText = (TextView) itemView.findViewById(R.id.txt_ispark_capacity);
            addressText = (TextView) itemView.findViewById(R.id.txt_ispark_address);
            workingHoursText = (TextView) itemView.findViewById(R.id.txt_ispark_workinghours);
            distanceText = (TextView) itemView.findViewById(R.id.txt_ispark_distance);

            iconImage = (ImageView) itemView.findViewById(R.id.img_ispark);

        }

        /**
         * Captures this row's point so that a tap reports it to the listener.
         */
        public void bindClickListener(final ParkingPointsData data, final ParkingClickListener listener){

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onParkingSelected(data);
                }
            });

        }


    }

    /**
     * Implemented by the screen that owns the list, to react when a parking row is tapped.
     */
    public interface ParkingClickListener {
        void onParkingSelected(ParkingPointsData data);
    }
}
