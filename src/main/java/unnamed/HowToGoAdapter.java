/*
 * Feeds a RecyclerView with journey options, turning the last two list positions into install
 * cards instead of route cards. getItemViewType picks the card kind from the position alone, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills each route card from the
 * How2GoRouteData at the same index: time span and duration, walking distance, fee, calories, CO2,
 * up to five leg icons and an overflow badge. Tapping a route card hands its route to
 * OnRouteClickListener. Tapping an install card opens another app through AppUtils.openPartnerApp
 * with the stored Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoPathData;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoRouteData;

import java.util.ArrayList;
import java.util.List;

public class HowToGoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for ordinary route cards; onCreateViewHolder inflates any value other than the two
     * install types as a route card.
     */
    private static final int TYPE_ROUTE = 0;

    /**
     * View type for the card at the very last position.
     */
    private static final int TYPE_INSTALL = 1;

    /**
     * View type for the card at the second-to-last position.
     */
    private static final int TYPE_INSTALL_IBB = 2;

    /**
     * Backs both the row count and the route data. Its entries at the last two indices take the
     * install card positions, so they are never shown as routes.
     */
    private List<How2GoRouteData> routes;

    /**
     * Called from each route card's click handler with the route that card is bound to.
     */
    private final OnRouteClickListener clickListener;

    /**
     * Used for string and drawable resources and for time formatting; the install cards use
     * activity instead.
     */
    private Context context;

    /**
     * Passed to AppUtils.openPartnerApp by both install card click handlers.
     */
    Activity activity;

    /**
     * Receives the How2GoRouteData behind a tapped route card.
     */
    public interface OnRouteClickListener {
        void onRouteClicked(How2GoRouteData route);
    }

    public HowToGoAdapter(Context context, List<How2GoRouteData> routes, OnRouteClickListener listener, Activity activity) {
        this.routes = routes;
        this.clickListener = listener;
        this.context = context;
        this.activity = activity;
    }

    /**
     * Compares the position with routes.size() only. With 5 routes, position 4 is TYPE_INSTALL,
     * position 3 is TYPE_INSTALL_IBB and positions 0 to 2 are routes. With a single route,
     * position 0 is TYPE_INSTALL and no route card appears.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == (routes.size() - 1)) {
            return TYPE_INSTALL;
        } else if (position == routes.size() - 2) {
            return TYPE_INSTALL_IBB;
        }
        // Every other position gets TYPE_ROUTE, which onCreateViewHolder handles in its else
        // branch as a route card.
        return TYPE_ROUTE;
    }

    /**
     * Inflates one of three layouts without attaching it, since RecyclerView attaches the view
     * itself. It then wraps the view in the holder type that onBindViewHolder expects for that
     * view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_INSTALL) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.include_install_item, parent, false);
            // The layout params are replaced so the card spans the list width and takes the height
            // of its content.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new InstallViewHolder(view);

        } else if (viewType == TYPE_INSTALL_IBB) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.include_install_ibb_yol_gosteren, parent, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new IbbInstallViewHolder(view);

        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.include_how2go_cardview, parent, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RouteViewHolder(view);
        }
    }

    /**
     * Install rows are left as created. Route rows are fully refilled, including the leg slots and
     * the badge, because a recycled holder still carries the values of the route it last showed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Nothing to bind here: install cards hold no per-position data and get their click
        // handlers in their holder constructors.
        if (holder.getItemViewType() == TYPE_INSTALL || holder.getItemViewType() == TYPE_INSTALL_IBB) {

        } else {
            // The cast holds because every type other than TYPE_INSTALL and TYPE_INSTALL_IBB is
            // created as a RouteViewHolder.
            RouteViewHolder routeViewHolder = (RouteViewHolder) holder;

            // A new click listener is set on every bind, so a recycled card reports the route at
            // its current position rather than its old one.
            routeViewHolder.bind(routes.get(position), clickListener);
            int hiddenLegs = 0;

            ArrayList<How2GoPathData> items = new ArrayList<>();
            items.addAll(routes.get(position).path);

            // The CO2 value and the R.string.g text are joined with one space.
            routeViewHolder.co2Text.setText(String.format("%s %s", String.valueOf(routes.get(position).cO2Emission), context.getResources().getString(R.string.g)));

            // The times are epoch milliseconds, the unit DateUtils.formatDateTime below also
            // takes. The integer divisions floor to whole minutes and whole hours, so a trip of 95
            // minutes 30 seconds gives minute 95 and hour 1.
            long diffInMillisec = routes.get(position).arrivalTime - routes.get(position).departureTime;
            long minute = diffInMillisec / (1000 * 60);
            long hour = diffInMillisec / (1000 * 60 * 60);

            String minuteStr = String.valueOf(minute);
            String hourStr = String.valueOf(hour);
            // A trip shorter than one minute floors to 0 and is shown as 1 minute.
            if (minuteStr.equals("0"))
                minuteStr = "1";
            // From one hour upward, the minute part becomes the remainder: 95 - 60 * 1 = 35. A
            // trip of exactly 60 minutes shows 1 hour and 0 minutes.
            if (!hourStr.equals("0"))
                minuteStr = String.valueOf(minute - 60 * hour);


            // Only the time of day is rendered, not the date.
            String departureTime = DateUtils.formatDateTime(context, routes.get(position).departureTime,
                    DateUtils.FORMAT_SHOW_TIME);
            String arrivalTime = DateUtils.formatDateTime(context, routes.get(position).arrivalTime,
                    DateUtils.FORMAT_SHOW_TIME);

            String time;
            // Hours appear only when nonzero. A 95-minute trip ends in "(1 <hours text> 35 <minute
            // text>)", while a 20-minute trip ends in "(20 <minute text>)".
            if (!hourStr.equals("0"))
                time = String.format("%s - %s (%s %s %s %s)", departureTime, arrivalTime, hourStr, context.getResources().getString(R.string.hours), minuteStr, context.getResources().getString(R.string.minute));
            else
                time = String.format("%s - %s (%s %s)", departureTime, arrivalTime, minuteStr, context.getResources().getString(R.string.minute));
            routeViewHolder.timeText.setText(time);
            routeViewHolder.walkText.setText(String.format("%s %s", String.valueOf(routes.get(position).walkDistance), context.getResources().getString(R.string.mt)));
            // Fee and calories are printed as raw numbers with no unit text.
            routeViewHolder.priceText.setText(String.valueOf(routes.get(position).totalFee));
            routeViewHolder.calText.setText(String.valueOf(routes.get(position).caloriesBurned));

            // A recycled card first loses the icons and line codes of the route it showed before.
            for (TextView slot : new TextView[]{routeViewHolder.route1Text, routeViewHolder.route2Text, routeViewHolder.route3Text, routeViewHolder.route4Text, routeViewHolder.route5Text}) {
                slot.setText("");
                slot.setBackground(null);
            }
            //gelen verideki yol tarifinin ikonlarını uygulama içindeki ikonlara göre belirliyoruz
            for (int i = 0; i < items.size(); i++) {

                // Switching on i + 1 lines the case numbers up with route1Text..route5Text. Only
                // the first five legs get a slot; every further leg is counted in hiddenLegs, so
                // 7 legs show "+2" on the badge.
                switch (i + 1) {

                    // Every case fills its slot the same way. With a type set, an empty lineId
                    // shows only the type icon, and a non-empty lineId is drawn as text over the
                    // type's background. With no type, only a lineId of walking gets an icon; any
                    // other leg leaves the slot blank as cleared above.
                    case 1:
                        if (items.get(i).type != null) {
                            if (items.get(i).lineId.equals("")) {
                                routeViewHolder.route1Text.setBackground(getIconDrawable(items.get(i).type));
                            } else {
                                routeViewHolder.route1Text.setText(items.get(i).lineId);
                                routeViewHolder.route1Text.setBackground(getIconBackgroundDrawable(items.get(i).type));
                            }
                        } else {
                            // Here lineId is passed as the icon key, which getIconDrawable maps to
                            // the walking icon.
                            if (items.get(i).lineId.equals("walking"))
                                routeViewHolder.route1Text.setBackground(getIconDrawable(items.get(i).lineId));
                        }
                        break;
                    // Same rules as the first slot, applied to route2Text.
                    case 2:
                        if (items.get(i).type != null) {
                            if (items.get(i).lineId.equals("")) {
                                routeViewHolder.route2Text.setBackground(getIconDrawable(items.get(i).type));
                            } else {
                                routeViewHolder.route2Text.setText(items.get(i).lineId);
                                routeViewHolder.route2Text.setBackground(getIconBackgroundDrawable(items.get(i).type));
                            }
                        } else {
                            if (items.get(i).lineId.equals("walking"))
                                routeViewHolder.route2Text.setBackground(getIconDrawable(items.get(i).lineId));
                        }
                        break;
                    case 3:
                        if (items.get(i).type != null) {
                            if (items.get(i).lineId.equals("")) {
                                routeViewHolder.route3Text.setBackground(getIconDrawable(items.get(i).type));
                            } else {
                                routeViewHolder.route3Text.setText(items.get(i).lineId);
                                routeViewHolder.route3Text.setBackground(getIconBackgroundDrawable(items.get(i).type));
                            }
                        } else {
                            if (items.get(i).lineId.equals("walking"))
                                routeViewHolder.route3Text.setBackground(getIconDrawable(items.get(i).lineId));
                        }
                        break;
                    case 4:
                        if (items.get(i).type != null) {
                            if (items.get(i).lineId.equals("")) {
                                routeViewHolder.route4Text.setBackground(getIconDrawable(items.get(i).type));
                            } else {
                                routeViewHolder.route4Text.setText(items.get(i).lineId);
                                routeViewHolder.route4Text.setBackground(getIconBackgroundDrawable(items.get(i).type));
                            }
                        } else {
                            if (items.get(i).lineId.equals("walking"))
                                routeViewHolder.route4Text.setBackground(getIconDrawable(items.get(i).lineId));
                        }
                        break;
                    case 5:
                        if (items.get(i).type != null) {
                            if (items.get(i).lineId.equals("")) {
                                routeViewHolder.route5Text.setBackground(getIconDrawable(items.get(i).type));
                            } else {
                                routeViewHolder.route5Text.setText(items.get(i).lineId);
                                routeViewHolder.route5Text.setBackground(getIconBackgroundDrawable(items.get(i).type));
                            }
                        } else {
                            if (items.get(i).lineId.equals("walking"))
                                routeViewHolder.route5Text.setBackground(getIconDrawable(items.get(i).lineId));
                        }
                        break;

                    default:
                        hiddenLegs++;
                        break;

                }

            }
            // With 7 legs the badge shows the extra drawable and the text +2. With 5 or fewer it
            // is cleared, which a recycled card needs because the slot loop above never touches
            // the badge.
            if (hiddenLegs != 0) {
                routeViewHolder.route7Badge.setBackground(context.getResources().getDrawable(R.drawable.ex_hat));
                routeViewHolder.route7Badge.setText(String.format("%s%s", "+", String.valueOf(hiddenLegs)));
            } else {
                routeViewHolder.route7Badge.setBackground(null);
                routeViewHolder.route7Badge.setText("");
            }
        }
    }


    /**
     * Counts every entry of routes, including the two positions shown as install cards.
     */
    @Override
    public int getItemCount() {
        return routes.size();
    }


    /**
     * Maps a leg type key to its plain icon. A key not listed leaves the result null, and passing
     * null to setBackground clears the slot background. A switch on a null String throws
     * NullPointerException, so callers pass a type only after a null check, or a lineId equal to
     * walking.
     */
    private Drawable getIconDrawable(String type) {
        Drawable drawable = null;
        switch (type) {
            case "bus":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_iett_bus);
                break;
            case "metrobus":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_metrobus);
                break;
            case "metro":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_metro);
                break;
            case "tram":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_tramway);
                break;
            case "funi":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_f_nik_ler);
                break;
            case "tele":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_teleferik);
                break;
            case "mar":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_marmaray);
                break;
            case "shatlari":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_sehir_hatlar);
                break;
            case "ido":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_ido);
                break;
            case "dentur":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_dentur);
                break;
            case "turyol":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_turyol);
                break;
            case "taksiDolmus":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_taksi_dolmu);
                break;
            case "minibus":
                drawable = context.getResources().getDrawable(R.drawable.minibus);
                break;
            case "isbike":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_biycyle);
                break;
            case "walking":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_y_r_me);
                break;

        }

        return drawable;
    }

    /**
     * Maps a type key to the background drawn behind a line code, key for key as in
     * getIconDrawable. The exceptions are isbike, which gets the bus background, and walking,
     * which gets the same plain walking icon. Unknown keys give null.
     */
    private Drawable getIconBackgroundDrawable(String type) {
        Drawable drawable = null;
        switch (type) {
            case "bus":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_iett_bus_bg);
                break;
            case "metrobus":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_metrobus_bg);
                break;
            case "metro":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_metro_bg);
                break;
            case "tram":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_tramway_bg);
                break;
            case "funi":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_f_nik_ler_bg);
                break;
            case "tele":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_teleferik_bg);
                break;
            case "mar":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_marmaray_bg);
                break;
            case "shatlari":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_sehir_hatlar_bg);
                break;
            case "ido":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_ido_bg);
                break;
            case "dentur":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_dentur_bg);
                break;
            case "turyol":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_turyol_bg);
                break;
            case "taksiDolmus":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_taksi_dolmu_bg);
                break;
            case "minibus":
                drawable = context.getResources().getDrawable(R.drawable.minibus_bg);
                break;
            case "isbike":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_iett_bus_bg);
                break;
            case "walking":
                drawable = context.getResources().getDrawable(R.drawable.icon_how2go_y_r_me);
                break;

        }

        return drawable;
    }

    /**
     * Card at the last position; its button opens an app whose package name is fixed in the click
     * handler.
     */
    public class InstallViewHolder extends RecyclerView.ViewHolder {

        TextView installText;

        public InstallViewHolder(View itemView) {
            super(itemView);
            // The listener is attached once per holder, which is why onBindViewHolder has nothing
            // to bind for this type.
            installText = (TextView) itemView.findViewById(R.id.txt_install_btn);
            installText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openPartnerApp(activity, "tr.gov.ibb.itaksi");
                }
            });
        }
    }

    /**
     * Card at the second-to-last position. It is wired like InstallViewHolder but opens a
     * different package.
     */
    public class IbbInstallViewHolder extends RecyclerView.ViewHolder {

        TextView ibbText;

        public IbbInstallViewHolder(View itemView) {
            super(itemView);
            ibbText = (TextView) itemView.findViewById(R.id.txt_install_ibb_yol_gosteren);
            ibbText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openPartnerApp(activity, "com.ibb.navi");
                }
            });
        }
    }

    /**
     * Holds the views of one route card, looked up once at inflation so every later bind reuses
     * them.
     */
    public class RouteViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout topLayout;

        TextView walkText;
        TextView timeText;
        TextView priceText;
        TextView co2Text;
        TextView calText;

        /**
         * The five leg slots are filled in leg order; route7Badge holds the count of legs beyond
         * the fifth.
         */
        TextView route1Text;
        TextView route2Text;
        TextView route3Text;
        TextView route4Text;
        TextView route5Text;
        TextView route7Badge;


        public RouteViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null for an id absent from the inflated layout, so each field
            // depends on include_how2go_cardview defining that id.
            topLayout = (ConstraintLayout) itemView.findViewById(R.id.const_top);
            walkText = (TextView) itemView.findViewById(R.id.txt_how2go_walk);
            timeText = (TextView) itemView.findViewById(R.id.txt_how2go_time);
            priceText = (TextView) itemView.findViewById(R.id.txt_how2go_price);
            co2Text = (TextView) itemView.findViewById(R.id.txt_how2_co2);
            calText = (TextView) itemView.findViewById(R.id.txt_how2go_cal);
            route1Text = (TextView) itemView.findViewById(R.id.img_how2go_route1);
            route2Text = (TextView) itemView.findViewById(R.id.img_how2go_route2);
            route3Text = (TextView) itemView.findViewById(R.id.img_how2go_route3);
            route4Text = (TextView) itemView.findViewById(R.id.img_how2go_route4);
            route5Text = (TextView) itemView.findViewById(R.id.img_how2go_route5);
            route7Badge = (TextView) itemView.findViewById(R.id.img_how2go_route7);
        }

        /**
         * Only the click handler is set here; onBindViewHolder writes all text and icons straight
         * into the holder's fields.
         */
        public void bind(final How2GoRouteData route, final OnRouteClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRouteClicked(route);
                }
            });

        }
    }
}
