/*
 * Builds the rows of a bus line list in a RecyclerView, one LiveBusLine per row, and forwards taps
 * on the row, the waiting button and the bus icon to a LiveBusLineListener. onBindViewHolder first
 * wires the click handlers, then fills the name, code and door number, resets every state a later
 * branch may change, and styles the row by its data type. BATCH rows show a schedule note; other
 * rows show guess status, time to stop and a bus icon colour. LIVE rows hand their three occupancy
 * circles to the listener, and property images go into a container that is emptied first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;
import com.ralvanex.mobiett.ui.customviews.CircleView;

import java.util.ArrayList;

public class LiveBusLineAdapter extends RecyclerView.Adapter<LiveBusLineAdapter.LiveBusLineViewHolder> {


    /**
     * Callbacks the rows use; onOccupancyBind is not a click but is called while binding each LIVE
     * row.
     */
    public interface LiveBusLineListener {
        void onLineClick(LiveBusLine liveBusLine);
        void onWaitingStopClick(LiveBusLine liveBusLine, int pos);
        void onBusIconClick(LiveBusLine liveBusLine);
        void onOccupancyBind(LiveBusLine liveBusLine, CircleView first, CircleView second, CircleView third);

    }

    private final LiveBusLineListener listener;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }


    private ArrayList<LiveBusLine> lines;

    private Context context;
    boolean showGuess;

    /**
     * showGuess is fixed for the adapter's lifetime and only has an effect on rows whose data type
     * is not BATCH.
     */
    public LiveBusLineAdapter(Context context,ArrayList<LiveBusLine> lines, boolean showGuess, LiveBusLineListener listener) {
        this.lines = lines;
        this.listener = listener;
        this.context = context;
        this.showGuess = showGuess;
    }


    @Override
    public LiveBusLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bus_line_new, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new LiveBusLineViewHolder(view);
    }




    @Override
    public void onBindViewHolder(LiveBusLineViewHolder liveBusLineViewHolder, int position) {
        // Binds the click handlers first, capturing this position's line and index.
        liveBusLineViewHolder.bind(lines.get(position), listener, position);
        // A line without a door number shows none, not the one of the row bound before.
        liveBusLineViewHolder.doorNoView.setText("");
        // With an outrun set, the outrun's name replaces the line name and both texts use the near
        // colour; the code still comes from the line itself.
        if (lines.get(position).getBusOutrun() != null) {
            liveBusLineViewHolder.nameView.setText(lines.get(position).getBusOutrun().getOutrun().getName());
            liveBusLineViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_near_text_color));
            liveBusLineViewHolder.codeView.setTextColor(context.getResources().getColor(R.color.color_near_text_color));

            liveBusLineViewHolder.codeView.setText(lines.get(position).getLine().getCode());
            // The door number is only filled in when one exists, in the same colour as the name.
            if (lines.get(position).getDoorNo() != null) {
                liveBusLineViewHolder.doorNoView.setTextColor(context.getResources().getColor(R.color.color_near_text_color));
                liveBusLineViewHolder.doorNoView.setText(String.format("%s: %s",context.getResources().getString(R.string.door_no),lines.get(position).getDoorNo()));
            }

        } else {
            // Without an outrun the line's own name is shown in the detail colour.
            liveBusLineViewHolder.nameView.setText(lines.get(position).getLine().getName());
            liveBusLineViewHolder.codeView.setText(lines.get(position).getLine().getCode());
            liveBusLineViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.busDetailTextColor));
            liveBusLineViewHolder.codeView.setTextColor(context.getResources().getColor(R.color.busDetailTextColor));
            if (lines.get(position).getDoorNo() != null) {
                liveBusLineViewHolder.doorNoView.setTextColor(context.getResources().getColor(R.color.busDetailTextColor));
                liveBusLineViewHolder.doorNoView.setText(String.format("%s: %s",context.getResources().getString(R.string.door_no),lines.get(position).getDoorNo()));
            }
        }
        // The icon, the waiting button and the cancelled look (red, struck through) are reset on
        // every bind, before the branches below decide on them.
        liveBusLineViewHolder.busIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_red_bus));
        // Hidden here so that BATCH rows, which skip the guess check below, never show the waiting
        // button.
        liveBusLineViewHolder.waitingStopButton.setVisibility(View.GONE);
        liveBusLineViewHolder.extraInfoView.setTextColor(context.getResources().getColor(R.color.bottomBarTextGray));
        liveBusLineViewHolder.distanceView.setTextColor(context.getResources().getColor(R.color.color_near_text_color));
        liveBusLineViewHolder.codeView.setPaintFlags(liveBusLineViewHolder.codeView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        liveBusLineViewHolder.doorNoView.setPaintFlags(liveBusLineViewHolder.doorNoView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        liveBusLineViewHolder.nameView.setPaintFlags(liveBusLineViewHolder.nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        liveBusLineViewHolder.distanceView.setPaintFlags(liveBusLineViewHolder.distanceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // getDataType must not be null, as equals is called on it. A BATCH row shows only the
        // schedule note: the distance is hidden and no guess colours or minutes are applied.
        if (lines.get(position).getDataType().equals("BATCH")) {
            liveBusLineViewHolder.distanceView.setVisibility(View.GONE);
            liveBusLineViewHolder.extraInfoView.setVisibility(View.VISIBLE);
            liveBusLineViewHolder.extraInfoView.setText(R.string.time_schedule);
        } else {
            // The icon turns blue only for a non-empty outrun code that AppUtils.isNotDepotCode
            // accepts; otherwise the red icon set above stays.
            if(lines.get(position).getOutrunCode() != null && !lines.get(position).getOutrunCode().equals("")){
                if(AppUtils.isNotDepotCode(lines.get(position).getOutrunCode()))
                    liveBusLineViewHolder.busIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_blue_bus));
            }
            // The button shows only when guesses are enabled and the guess type is not 2, the type
            // rendered as cancelled below.
            if (showGuess && lines.get(position).getGuessType() != 2) {
                liveBusLineViewHolder.waitingStopButton.setVisibility(View.VISIBLE);
            } else {
                liveBusLineViewHolder.waitingStopButton.setVisibility(View.GONE);
            }
            // Guess type 1 shows the distance alone, type 0 adds the passive warning, and type 2
            // adds the cancelled warning, paints every text red and strikes the texts through.
            if (lines.get(position).getGuessType() == 1) {
                liveBusLineViewHolder.extraInfoView.setVisibility(View.GONE);
                liveBusLineViewHolder.distanceView.setVisibility(View.VISIBLE);
            } else if (lines.get(position).getGuessType() == 0) {
                liveBusLineViewHolder.extraInfoView.setVisibility(View.VISIBLE);
                liveBusLineViewHolder.extraInfoView.setText(R.string.warning_journey_status_passive);
                liveBusLineViewHolder.distanceView.setVisibility(View.VISIBLE);
            } else if (lines.get(position).getGuessType() == 2) {
                liveBusLineViewHolder.extraInfoView.setVisibility(View.VISIBLE);
                liveBusLineViewHolder.extraInfoView.setText(R.string.warning_journey_status_cancelled);
                liveBusLineViewHolder.distanceView.setVisibility(View.VISIBLE);
                liveBusLineViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.colorPrimaryRed));
                liveBusLineViewHolder.codeView.setTextColor(context.getResources().getColor(R.color.colorPrimaryRed));
                liveBusLineViewHolder.doorNoView.setTextColor(context.getResources().getColor(R.color.colorPrimaryRed));
                liveBusLineViewHolder.extraInfoView.setTextColor(context.getResources().getColor(R.color.colorPrimaryRed));
                liveBusLineViewHolder.distanceView.setTextColor(context.getResources().getColor(R.color.colorPrimaryRed));
                // Strike-through is added to the existing paint flags, so the reset above can take
                // it off again.
                liveBusLineViewHolder.codeView.setPaintFlags(liveBusLineViewHolder.codeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                liveBusLineViewHolder.doorNoView.setPaintFlags(liveBusLineViewHolder.doorNoView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                liveBusLineViewHolder.nameView.setPaintFlags(liveBusLineViewHolder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                liveBusLineViewHolder.distanceView.setPaintFlags(liveBusLineViewHolder.distanceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }


            // Show time to stop if valid
            if (lines.get(position).getTimeToStop() > 0) {
                // A timeToStop of 7, for example, is passed as the argument of R.string.min. A
                // value of 0 or below hides the distance that the guess branch made visible, so
                // this check must stay after that branch.
                liveBusLineViewHolder.distanceView.setText(context.getResources().getString(R.string.min, lines.get(position).getTimeToStop()));
            } else {
                liveBusLineViewHolder.distanceView.setVisibility(View.GONE);
            }
        }


        // Emptied before adding icons, since a rebound holder still holds the icons of its last
        // bind and they would pile up.
        liveBusLineViewHolder.propertyContainer.removeAllViews();


        // Non-LIVE rows hide all three circles; LIVE rows leave their visibility as it is here and
        // pass them to the listener below.
        if (!lines.get(position).getDataType().equals("LIVE")){

            liveBusLineViewHolder.firstCircle.setVisibility(View.GONE);
            liveBusLineViewHolder.secondCircle.setVisibility(View.GONE);
            liveBusLineViewHolder.thirdCircle.setVisibility(View.GONE);

        }
        // LIVE rows colour the circles by the occupancy of their bus.
        if (lines.get(position).getDataType().equals("LIVE")) {
            listener.onOccupancyBind(lines.get(position), liveBusLineViewHolder.firstCircle, liveBusLineViewHolder.secondCircle, liveBusLineViewHolder.thirdCircle);
        }
        // A null or empty list hides the container.
        ArrayList<String> properties = lines.get(position).getProperties();
        if (properties == null || properties.isEmpty()){
            liveBusLineViewHolder.propertyContainer.setVisibility(View.GONE);
        } else{
            liveBusLineViewHolder.propertyContainer.setVisibility(View.VISIBLE);
            for(String item : properties) {

                // A new ImageView is created for each property string on every bind.
                ImageView icon = new ImageView(context);

                // Padding is in pixels: 30 on the left spaces the icons apart, 8 on top.
                icon.setPadding(30, 8, 0, 0);

                // Picasso loads the string, after AppUtils.applyServerHost, into the icon
                // asynchronously, while the icon is added to the container right away.
                PicassoProvider.getPicasso(context)
                        .load(AppUtils.applyServerHost(item))
                        .into(icon);


                liveBusLineViewHolder.propertyContainer.addView(icon);
            }

        }


    }

    @Override
    public int getItemCount() {
        return lines == null ? 0 : lines.size();
    }

    public class LiveBusLineViewHolder extends RecyclerView.ViewHolder {


        TextView nameView;
        TextView doorNoView;
        TextView codeView;
        TextView distanceView;
        TextView extraInfoView;
        ImageView waitingStopButton;
        ImageView busIconView;
        LinearLayout propertyContainer;
        CircleView firstCircle;
        CircleView secondCircle;
        CircleView thirdCircle;


        public LiveBusLineViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.item_busline_name);
            doorNoView = view.findViewById(R.id.item_busline_door_no);
            codeView = view.findViewById(R.id.item_busline_code);
            distanceView = view.findViewById(R.id.item_busline_distance);
            extraInfoView = view.findViewById(R.id.item_extra_info);
            firstCircle = view.findViewById(R.id.circle_first);
            secondCircle = view.findViewById(R.id.circle_second);
            thirdCircle = view.findViewById(R.id.circle_three);
            propertyContainer = view.findViewById(R.id.item_busline_property);
            waitingStopButton = view.findViewById(R.id.img_btn_waiting_stop);
            busIconView = view.findViewById(R.id.img_bus);

        }

        /**
         * Called on every bind, so each handler is replaced and refers to the line now shown. pos
         * is the adapter position at bind time and is not updated if the list shifts without a
         * rebind.
         */
        void bind(final LiveBusLine liveBusLine, final LiveBusLineListener listener, final int pos) {

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onLineClick(liveBusLine);
                }
            });

            // The index goes along with the line so the listener can tell which row was tapped.
            waitingStopButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onWaitingStopClick(liveBusLine, pos);
                }
            });

            busIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBusIconClick(liveBusLine);
                }
            });

        }
    }

}
