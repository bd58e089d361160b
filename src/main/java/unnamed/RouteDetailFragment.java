/*
 * Shows one route, read from the fragment arguments, both on an embedded map and as a step-by-step
 * list. initViews reads the route and attaches or reuses the child map fragment, and all map work
 * then waits for onMapReady. onMapReady configures the map, places the camera, adds start and end
 * markers, draws each leg as colored polylines with a transfer marker at its first point, and
 * finally fills the list through RouteAdapter. Every marker is recorded in markersById, which the
 * info window adapter reads, and added to boundsBuilder, whose bounds the camera fits once the map
 * has loaded. The type lookups turn a leg's type string into the colors, icons and instruction
 * text used by both the map and the list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.di.MobiettApplication;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoPathData;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoRouteData;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoSectionData;
import com.ralvanex.mobiett.ui.customviews.CircleView;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.collection.ArrayMap;
import com.google.maps.android.PolyUtil;

/**
 * Serves as its own map callback: getMapAsync delivers onMapReady here, and configureMap registers
 * this instance for the camera, my-location-button and location-change events.
 */
public class RouteDetailFragment extends BaseToolbarFragment implements View.OnClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback
 {

    /**
     * Holds the legs with a non-null lineName plus the final leg, built by buildPathList.
     * drawRoute draws only these, and RouteAdapter checks that the list is non-empty.
     */
    ArrayList<How2GoPathData> paths;
    /**
     * Collects the position of every marker added by the start, end and transfer marker methods.
     * These positions become bounds only when fitBounds runs after the map loads.
     */
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    private GoogleMap map;
    private Context context;
    private How2GoRouteData route;
    private RouteDetailFragment.RouteAdapter routeAdapter;
    /**
     * Maps each marker id to its Marker. The same map instance is given to MarkerInfoWindowAdapter
     * in configureMap, so markers added later are visible to it.
     */
    private ArrayMap<String, Object> markersById = new ArrayMap<>();
    private MobiettApplication app;
    private RouteHelper helper;
    private LinearLayout routeLayout;
    /**
     * True while routeLayout is hidden; onClick flips it when the fullscreen button is tapped.
     */
    private boolean collapsed = false;
    private SupportMapFragment mapFragment;
    /**
     * Handed to onCreate when an existing map fragment is reused.
     */
    private Bundle savedState;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_how_to_go_route_draw;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        // Posts a PageIndexEvent with index 1 to the default EventBus before the views are set up.
        EventBus.getDefault().post(new PageIndexEvent(1));

        initViews();

    }

     /**
      * Must run before any map callback. It loads route from the "route" argument, which
      * onMapReady and every drawing method dereference, and it creates routeAdapter, which
      * showRouteSheet binds.
      */
     void initViews() {
        if (context != null) {
            app = (MobiettApplication) context.getApplicationContext();
        }
        if (getArguments() != null) {
            route = (How2GoRouteData) getArguments().getSerializable("route");
        }
        routeLayout = (LinearLayout) findRootViewById(R.id.routeLinearLayout);
        // Reuses a map fragment already held by the child fragment manager, such as one restored
        // with the fragment. A new SupportMapFragment is created and committed only when none
        // exists.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.draw_route);
        try {
            if (mapFragment == null) {
                FragmentManager fm = getChildFragmentManager();
                if (fm != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    mapFragment = SupportMapFragment.newInstance();
                    ft.replace(R.id.draw_route, mapFragment).commit();
                }
            } else {
                mapFragment.onCreate(savedState);
            }
        } catch (Exception e) {
            // Any exception while attaching the map is logged and swallowed, so execution
            // continues to registerMapCallback.
            Log.e("HowToGoFragment:", e.getLocalizedMessage());
        }
        registerMapCallback();

        setTitle(getResources().getString(R.string.how2go_route));
        ((ImageView) findRootViewById(R.id.how2go_draw_fullscreen)).setOnClickListener(this);

        // Created here, but bound to the list view only in showRouteSheet, after the map is ready.
        routeAdapter = new RouteAdapter();
    }

    /**
     * getMapAsync returns at once, and onMapReady runs later on the main thread once the map is
     * available. That is why initViews makes no map call itself.
     */
    private void registerMapCallback() {
        mapFragment.getMapAsync(this);
    }

    /**
     * Requires a non-empty route.path, since the last element is read unconditionally. Example:
     * legs [A with lineName null, B with lineName "x", C with lineName null] give paths [B, C]. If
     * the last leg has a lineName, as B does in [A, B], it is added twice, giving [B, B].
     */
    private void buildPathList() {
        paths = new ArrayList<>();
        for (int i = 0; i < route.path.size(); i++) {
            if (route.path.get(i).lineName != null) {
                paths.add(route.path.get(i));
            }
        }
        paths.add(route.path.get(route.path.size() - 1));
    }

     /**
      * The order matters. configureMap installs the listeners and the info window adapter before
      * any marker exists, and moveCameraToStart sets an initial view. addRouteMarkers schedules
      * the bounds fit, and drawRoute then adds the transfer markers and polylines that the fit
      * will include.
      */
     @Override
     public void onMapReady(GoogleMap googleMap) {
         map = googleMap;
             configureMap();
             moveCameraToStart();
             addRouteMarkers();
             drawRoute();
     }

     private void moveCameraToStart() {
         // The first stop's points list holds latitude at index 0 and longitude at index 1, the
         // same order the start and end markers use. Zoom 12 is only the initial view until
         // fitBounds animates to the whole route.
         LatLng location = new LatLng(route.path.get(0).stops.get(0).points.get(0), route.path.get(0).stops.get(0).points.get(1));
         map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12));
     }

     @SuppressLint("MissingPermission")
     private void configureMap() {
         map.setOnMyLocationButtonClickListener(this);
         map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
         map.getUiSettings().setMapToolbarEnabled(false);
         map.setOnMyLocationChangeListener(this);
         map.setOnCameraChangeListener(this);

         map.getUiSettings().setZoomControlsEnabled(false);
         map.getUiSettings().setCompassEnabled(true);

         // This call turns the my-location layer off; the MissingPermission lint check is
         // suppressed on the method because of it.
         map.setMyLocationEnabled(false);
         map.getUiSettings().setIndoorLevelPickerEnabled(true);

         // The adapter receives markersById itself, so it can look up by id the Marker objects
         // added later.
         map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity(), markersById));
     }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false leaves the event unconsumed, so the map's default behaviour for the
        // button still runs.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Toggles the step list: the first tap hides routeLayout and the next shows it again, with
        // collapsed mirroring the current state.
        switch (view.getId()) {
            case R.id.how2go_draw_fullscreen:
                if (!collapsed) {
                    routeLayout.setVisibility(View.GONE);
                    collapsed = true;
                } else {
                    routeLayout.setVisibility(View.VISIBLE);
                    collapsed = false;
                }
                break;
        }
    }

    /**
     * Binds the list and hands it route.path, so rows use the same positions getView reads from
     * route.path. It runs at the end of drawRoute, after buildPathList has already read the list.
     */
    public void showRouteSheet() {
        ListView routeListView = (ListView) findRootViewById(R.id.lv_route_sheet_new);
        routeListView.setAdapter(routeAdapter);

        // the last path is repeated so the list ends with an arrival row, once: a view made again
        // for the same route (the argument, not a copy) already ends with it
        if (route.path.size() < 2 || route.path.get(route.path.size() - 2) != route.path.get(route.path.size() - 1))
            route.path.add(route.path.get(route.path.size() - 1));

        routeAdapter.setItems(route.path);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Detaches itself on the first callback, so only one location update is ever handled here.
        map.setOnMyLocationChangeListener(null);
    }

    /**
     * Only the first leg's first stop and the last leg's last stop get markers. The loop visits
     * every leg but acts only at j == 0 and at the last index, so a single-leg route gets both
     * markers from the same leg.
     */
    public void addRouteMarkers() {
        if (route.path != null) {
            for (int j = 0; j < route.path.size(); j++) {
                if (j == 0)
                    addStartMarker(route.path.get(j).stops.get(0).points.get(0), route.path.get(j).stops.get(0).points.get(1), "");
                if (j == route.path.size() - 1)
                    addEndMarker(route.path.get(j).stops.get(route.path.get(j).stops.size() - 1).points.get(0), route.path.get(j).stops.get(route.path.get(j).stops.size() - 1).points.get(1), "");
            }
            // The fit itself is deferred, so transfer markers added later in onMapReady also fall
            // inside the bounds.
            scheduleFitBounds();
        }
    }

    /**
     * Builds bounds from every position collected so far and animates to them with 32 dp of
     * padding, converted to pixels by AppUtils.dpToPx. build() needs at least one included point,
     * which the start marker supplies.
     */
    private void fitBounds() {
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), (int) AppUtils.dpToPx(getActivity(), 32)));
    }

    public void scheduleFitBounds() {
        // A bounds camera update needs the map view to have been laid out, so it waits for the
        // map-loaded callback. Calling this method again replaces the earlier callback.
        map.setOnMapLoadedCallback(() -> fitBounds());
    }

    /**
     * Draws each leg in paths, then fills the list. showRouteSheet must follow buildPathList
     * because it appends to route.path, so on a first pass paths is taken from the list before
     * that extra row exists.
     */
    public void drawRoute() {
        buildPathList();
        for (int k = 0; k < paths.size(); k++) {
            if (k == paths.size())
                break;
            drawSegments(paths.get(k).sections, paths.get(k).type, paths.get(k).lineId);
        }
        showRouteSheet();
    }

    /**
     * Requires at least one section whose polyline decodes to at least one point, because the
     * transfer marker goes on the first point of the first section. A null lineType gets the
     * "walk" icon and the walk color. Each section becomes its own polyline, and all of them share
     * one color that depends only on lineType.
     */
    public void drawSegments(List<How2GoSectionData> sections, String lineType, String lineId) {
        List<LatLng> list = decodePolyline(sections.get(0).getPolyline());

        if (lineType != null)
            addTransferMarker(list.get(0), lineType, lineId);
        else
            addTransferMarker(list.get(0), "walk", lineId);
        int lineColor;
        for (int i = 0; i < sections.size(); i++) {

            List<LatLng> polyList = decodePolyline(sections.get(i).getPolyline());
            PolylineOptions options = new PolylineOptions();

            options.addAll(polyList);

            if (lineType != null)
                lineColor = getLineColor(lineType, lineId);
            else
                lineColor = getResources().getColor(R.color.walk_color);


            options.color(lineColor);
            map.addPolyline(options);
        }
    }

    /**
     * The icon comes from getLineIcon, so a type that lookup does not know yields resource 0. As
     * with the start and end markers, the position goes into boundsBuilder and the marker into
     * markersById under its id.
     */
    public void addTransferMarker(LatLng position, String type, String lineId) {
        int res = getLineIcon(type);
        BitmapDescriptorFactory.fromResource(res);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(position.latitude, position.longitude));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(res));

        Marker marker = map.addMarker(markerOptions);

        boundsBuilder.include(marker.getPosition());

        markersById.put(marker.getId(), marker);
    }

    public void addStartMarker(double lat, double lon, String spot) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(lat, lon));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_how2go_location1_alt));
        // The title is the localized label, a space and spot. Callers here pass "", so the title
        // ends with a space.
        markerOptions.title(getResources().getString(R.string.beginning) + " " + spot);
        Marker marker = map.addMarker(markerOptions);
        boundsBuilder.include(marker.getPosition());
        markersById.put(marker.getId(), marker);
    }

    public void addEndMarker(double lat, double lon, String spot) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(lat, lon));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_how2go_location2_alt));
        markerOptions.title(getResources().getString(R.string.arrival) + " " + spot);
        Marker marker = map.addMarker(markerOptions);
        boundsBuilder.include(marker.getPosition());
        markersById.put(marker.getId(), marker);
    }

    /**
     * Returns a resolved color int, not a resource id. null, "walk" and "" all give the walk
     * color. A type not listed leaves res at 0, which as an ARGB color is fully transparent, and
     * lineId never affects the result.
     */
    public int getLineColor(String lineType, String lineId) {
        int res = 0;

        if (lineType == null)
            return getResources().getColor(R.color.walk_color);

        switch (lineType) {
            case "bus":
                res = getResources().getColor(R.color.bus_color);
                break;
            case "metrobus":
                res = getResources().getColor(R.color.metrobus_color);
                break;
            case "walk":
                res = getResources().getColor(R.color.walk_color);
                break;
            case "ido":
                res = getResources().getColor(R.color.ido_color);
                break;
            case "isbike":
                res = getResources().getColor(R.color.bike_color);
                break;
            case "metro":
                res = getResources().getColor(R.color.metro_color);
                break;
            case "mar":
                res = getResources().getColor(R.color.marmaray_color);
                break;
            case "shatlari":
                res = getResources().getColor(R.color.sehirhatlari_color);
                break;
            case "taksiDolmus":
                res = getResources().getColor(R.color.taksi_color);
                break;
            case "":
                res = getResources().getColor(R.color.walk_color);
                break;
            case "tram":
                res = getResources().getColor(R.color.tram_color);
                break;
            case "funi":
                res = getResources().getColor(R.color.funikuler_color);
                break;
            case "tele":
                res = getResources().getColor(R.color.teleferik_color);
                break;
            case "dentur":
                res = getResources().getColor(R.color.dentur_color);
                break;
            case "turyol":
                res = getResources().getColor(R.color.turyol_color);
                break;
            case "minibus":
                res = getResources().getColor(R.color.minibus_color);
                break;
        }

        return res;
    }

    /**
     * Returns the drawable resource for the vehicle badge in the list. null and "walk" keep the
     * default, and "tram" and "funi" share one background. Any other value, including "", gives 0,
     * and setBackgroundResource(0) removes the background.
     */
    public int getLineIconBackground(String lineType) {
        int res = R.drawable.icon_how2go_y_r_me;

        if (lineType == null)
            return res;

        switch (lineType) {
            case "bus":
                res = R.drawable.icon_how2go_iett_bus_bg;
                break;
            case "metrobus":
                res = R.drawable.icon_how2go_metrobus_bg;
                break;
            case "metro":
                res = R.drawable.icon_how2go_metro_bg;
                break;
            case "walk":
                // walking keeps the default walking icon
                break;
            case "mar":
                res = R.drawable.icon_how2go_marmaray_bg;
                break;
             case "shatlari":
                res = R.drawable.icon_how2go_sehir_hatlar_bg;
                break;
            case "tele":
                res = R.drawable.icon_how2go_teleferik_bg;
                break;
            case "taksiDolmus":
                res = R.drawable.icon_how2go_taksi_dolmu_bg;
                break;
            case "tram":
            case "funi":
                res = R.drawable.icon_how2go_f_nik_ler_bg;
                break;
            case "dentur":
                res = R.drawable.icon_how2go_dentur_bg;
                break;
            case "turyol":
                res = R.drawable.icon_how2go_turyol_bg;
                break;
            case "ido":
                res = R.drawable.icon_how2go_ido_bg;
                break;
            case "minibus":
                res = R.drawable.minibus_bg;
                break;
            case "isbike":
                res = R.drawable.icon_how2go_biycyle;
                break;
            default:
                res = 0;
                break;
        }

        return res;
    }

    /**
     * Returns the marker icon resource for a leg type; addTransferMarker uses it. Unlike the
     * background lookup, "tram" has its own icon here. null and "walk" keep the default, and any
     * other value, including "", gives 0.
     */
    public int getLineIcon(String lineType) {
        int res = R.drawable.icon_how2go_y_r_me;

        if (lineType == null)
            return res;

        switch (lineType) {
            case "bus":
                res = R.drawable.icon_how2go_iett_bus;
                break;
            case "metrobus":
                res = R.drawable.icon_how2go_metrobus;
                break;
            case "metro":
                res = R.drawable.icon_how2go_metro;
                break;
            case "tram":
                res = R.drawable.icon_how2go_tramway;
                break;
            case "walk":
                // walking keeps the default walking icon
                break;
            case "taksiDolmus":
                res = R.drawable.icon_how2go_taksi_dolmu;
                break;
            case "mar":
                res = R.drawable.icon_how2go_marmaray;
                break;
            case "shatlari":
                res = R.drawable.icon_how2go_sehir_hatlar;
                break;
            case "tele":
                res = R.drawable.icon_how2go_teleferik;
                break;
            case "funi":
                res = R.drawable.icon_how2go_f_nik_ler;
                break;
            case "minibus":
                res =R.drawable.minibus;
                break;
            case "ido":
                res = R.drawable.icon_how2go_ido;
                break;
            case "dentur":
                res = R.drawable.icon_how2go_dentur;
                break;
            case "turyol":
                res = R.drawable.icon_how2go_turyol;
                break;
            case "isbike":
                    res = R.drawable.icon_how2go_biycyle;
                break;
            default:
                res = 0;
                break;
        }

        return res;
    }

    public String getBoardingText(String lineType, boolean boarding) {
        String text = "";
        // lineType must not be null, because a switch on a null String throws. boarding picks the
        // boarding text (true) or the alighting text (false). An unknown type returns "", and
        // "walk" and "isbike" ignore it.
        switch (lineType) {
            case "bus":
                text = boarding ? getString(R.string.get_on_the_line) : getString(R.string.get_down_at_the_bus_stop);
                break;
            case "metrobus":
                text = boarding ? getString(R.string.get_on_the_metrobus) : getString(R.string.get_down_at_the_bus_stop);
                break;
            case "metro":
                text = boarding ? getString(R.string.get_on_the_metro) : getString(R.string.get_down_at_the_bus_stop);
                break;
            case "tram":
                text = boarding ? getString(R.string.get_on_the_tram) : getString(R.string.get_down_at_the_bus_stop);
                break;
            case "funi":
                text = boarding ? getString(R.string.use_funi): getString(R.string.get_down_at_the_bus_stop);
                break;
            case "tele":
                text = boarding ? getString(R.string.get_on_the_cablecar): getString(R.string.get_down_at_the_bus_stop);
                break;
            case "mar":
                text = boarding ? getString(R.string.get_on_the_marmaray) : getString(R.string.get_down_at_the_bus_stop);
                break;
            case "shatlari":
                text = boarding ? getString(R.string.get_on_the_ferry): getString(R.string.get_down_at_the_pier);
                break;
            case "taksiDolmus":
                text = boarding ? getString(R.string.get_on_the_shared_taxi) : getString(R.string.to_descend);
                break;
            case "ido":
                text = boarding ? getString(R.string.get_on_the_ido) : getString(R.string.get_down_at_the_pier);
                break;
            case "dentur":
                text = boarding ? getString(R.string.get_on_the_dentur) : getString(R.string.get_down_at_the_pier);
                break;
            case "turyol":
                text = boarding ? getString(R.string.get_on_the_turyol) : getString(R.string.get_down_at_the_pier);
                break;
            case "minibus":
                text = boarding ? getString(R.string.get_on_the_minibus) : getString(R.string.to_descend);
                break;
            case "walk":
                text = getString(R.string.walk_to_the_bus_stop);
                break;
            case "isbike":
                text = getString(R.string.ride_to_stop);
                break;
        }
        return text;
    }

    /**
     * Percent-encodes source as UTF-8, leaving letters, digits and the listed characters as they
     * are. A space becomes %20, and "%" is kept, so escapes already in the text pass through
     * unchanged.
     */
    public String encodeText(String source) {
        return Uri.encode(source, "@#&=*+-_.,:!?()/~'%");
    }

    /**
     * %s prints each double with Double.toString, so the decimal separator is always '.' whatever
     * the default locale. Example: (12.5, -3.25) gives "12.5,-3.25".
     */
    public String formatCoordinate(double lat, double lng) {
        return String.format("%s,%s", lat, lng);
    }


    /**
     * Decodes an encoded polyline string into its points with the Maps utility library; an empty
     * string gives an empty list.
     */
    private List<LatLng> decodePolyline(String encoded) {
        return PolyUtil.decode(encoded);
    }

    /**
     * Renders one row per entry of route.path. Every row but the last describes a leg, and the
     * last one, the repeated final leg, is drawn as the arrival row.
     */
    class RouteAdapter extends ItemListAdapter<How2GoPathData> {
        private RouteAdapter() {
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder as the tag, so the view lookups run only when a
            // new row is inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.list_item_route_dialog, parent, false);

                holder.time = (TextView) view.findViewById(R.id.txt_sheet_route_time);
                holder.actionBegin = (TextView) view.findViewById(R.id.txt_sheet_route_action_begin);
                holder.stopCount = (TextView) view.findViewById(R.id.txt_sheet_route_bus_stop_count);
                holder.distance = (TextView) view.findViewById(R.id.txt_sheet_route_distance);
                holder.distance2 = (TextView) view.findViewById(R.id.txt_sheet_route_distance2);
                holder.actionArrival = (TextView) view.findViewById(R.id.txt_sheet_route_action_arrival);
                holder.beginRootView = (LinearLayout) view.findViewById(R.id.txt_sheet_begining_rootview);
                holder.arrivalView = (LinearLayout) view.findViewById(R.id.txt_sheet_arrival_view);
                holder.vehicle = (TextView) view.findViewById(R.id.ib_route_sheet_vehicle);
                holder.firstCircle = (CircleView) view.findViewById(R.id.circle_first);
                holder.secondCircle = (CircleView) view.findViewById(R.id.circle_second);
                holder.thirdCircle = (CircleView) view.findViewById(R.id.circle_three);
                holder.fourthCircle = (CircleView) view.findViewById(R.id.circle_four);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            How2GoPathData item = routeAdapter.getItem(position);

            // A recycled row still shows the previous position's text and visibility, so these
            // fields are reset before being filled.
            holder.stopCount.setText("");
            holder.distance.setText("");
            holder.vehicle.setText("");
            holder.actionArrival.setText("");
            holder.beginRootView.setVisibility(View.VISIBLE);
            holder.arrivalView.setVisibility(View.VISIBLE);

            if (route.path != null) {
                // An empty or missing lineName marks a walking leg. It gets a single "walk to
                // destination" line, prefixed with the last stop name when that name is not empty,
                // and it has no arrival sub-row.
                if (route.path.get(position).lineName == null || route.path.get(position).lineName.equals("")) {
                    if (route.path.get(position).stops.size() > 0) {
                        int last = route.path.get(position).stops.size() - 1;
                        // stopName must be non-null, since equals is called on it.
                        if (!route.path.get(position).stops.get(last).stopName.equals(""))
                            holder.actionBegin.setText(String.format("%s %s", route.path.get(position).stops.get(last).stopName, getString(R.string.walk_to_your_destination)));
                        else
                            holder.actionBegin.setText(getString(R.string.walk_to_your_destination));
                    }
                    holder.arrivalView.setVisibility(View.GONE);
                } else {
                    // A non-walking leg needs at least one stop. The heading uses the first stop
                    // and the arrival line uses the last, and each is skipped when that stop's
                    // name is empty.
                    if (!route.path.get(position).stops.get(0).stopName.equals("")) {
                        String actionText = getBoardingText(item.type, true);
                        holder.actionBegin.setText(String.format("%s - %s %s", route.path.get(position).lineId, route.path.get(position).lineName, actionText));
                    }

                    int last = route.path.get(position).stops.size() - 1;
                    if (!route.path.get(position).stops.get(last).stopName.equals("")) {
                        String actionText = getBoardingText(item.type, false);
                        holder.actionArrival.setText(String.format("%s %s", route.path.get(position).stops.get(last).stopName, actionText));
                    }

                    // Counts stops minus one: a leg with 5 stops shows "4" followed by the stop
                    // label.
                    holder.stopCount.setText(String.format("%s %s",
                            String.valueOf(route.path.get(position).stops.size() - 1),
                            getString(R.string.stop)));
                }
                // The difference is treated as milliseconds. Example: 5,400,000 gives totalmin 90
                // and hour 1, so minutes becomes 30 and the text reads 1, the hours label, 30 and
                // the minute label. 30,000 gives 0 minutes, which is raised to 1, so a leg under a
                // minute shows 1.
                long durationMillis = route.path.get(position).arrivalTime - route.path.get(position).departureTime;
                long totalmin = durationMillis / (1000 * 60);
                long hour = durationMillis / (1000 * 60 * 60);
                String minutes = String.valueOf(totalmin);
                String hours = String.valueOf(hour);
                if (minutes.equals("0"))
                    minutes = "1";
                if (!hours.equals("0"))
                    minutes = String.valueOf(totalmin - (hour * 60));
                String durationText;
                if (!hours.equals("0"))
                    durationText = String.format("%s %s %s %s", hours, getResources().getString(R.string.hours), minutes, getResources().getString(R.string.minute));
                else
                    durationText = String.format("%s %s", minutes, getResources().getString(R.string.minute));
                holder.time.setText(durationText);
            }

           // The walking distance, with the metre label, shows only for a null or empty type or
           // one that contains "walk"; otherwise it is hidden.
           if (item.walkDistance != null) {
                if (item.type == null || (item.type.contains("walk") || item.type.equals(""))) {
                    holder.distance.setText(String.format("%s %s", item.walkDistance, getResources().getString(R.string.mt)));
                    holder.distance.setVisibility(View.VISIBLE);
                }else
                    holder.distance.setVisibility(View.GONE);
            }else
               holder.distance.setVisibility(View.GONE);

            // Alternative line ids are joined with ", ", so ["12", "34"] becomes "12, 34" in
            // distance2. Meanwhile distance switches to the "or" label in the bus color.
            if (item.alternateLineId != null && item.alternateLineId.size() > 0) {
                holder.distance.setVisibility(View.VISIBLE);

                String text = "";
                for (int i=0; i<item.alternateLineId.size(); i++){
                    text += item.alternateLineId.get(i);
                    if (i<item.alternateLineId.size()-1)
                        text += ", ";
                }
                holder.distance.setText(getString(R.string.or));
                holder.distance.setTextColor(getResources().getColor(R.color.bus_color));
                holder.distance2.setVisibility(View.VISIBLE);
                holder.distance2.setText(text);
            }else
                holder.distance2.setVisibility(View.GONE);

            // Every position except the last is a leg row. For any leg row, distance and stopCount
            // are made visible whatever was chosen above, and the four circles take the leg's line
            // color.
            if (paths.size() > 0 && position < route.path.size() - 1) {
                int res = getLineColor(item.type, item.lineId);
                holder.firstCircle.setVisibility(View.VISIBLE);
                holder.secondCircle.setVisibility(View.VISIBLE);
                holder.thirdCircle.setVisibility(View.VISIBLE);
                holder.fourthCircle.setVisibility(View.VISIBLE);
                holder.stopCount.setVisibility(View.VISIBLE);
                holder.distance.setVisibility(View.VISIBLE);

                holder.firstCircle.setColor(res);
                holder.secondCircle.setColor(res);
                holder.thirdCircle.setColor(res);
                holder.fourthCircle.setColor(res);

                holder.vehicle.setBackgroundResource((getLineIconBackground(item.type)));

            } else {
                // The last row is the arrival row. Its circles, counts, distances and time are
                // cleared or hidden, the heading shows the arrive label, and the arrival line
                // shows the stop name held in HowToGoFragment2.endStop.
                holder.firstCircle.setVisibility(View.GONE);
                holder.secondCircle.setVisibility(View.GONE);
                holder.thirdCircle.setVisibility(View.GONE);
                holder.fourthCircle.setVisibility(View.GONE);

                holder.actionBegin.setText(getString(R.string.arrive_at_target));
                holder.arrivalView.setVisibility(View.VISIBLE);
                holder.actionArrival.setText(HowToGoFragment2.endStop.stopName);
                holder.stopCount.setText("");
                holder.stopCount.setVisibility(View.GONE);
                holder.distance.setVisibility(View.GONE);
                holder.distance2.setVisibility(View.GONE);
                holder.distance.setText("");
                holder.distance2.setText("");
                holder.time.setText("");
                holder.vehicle.setBackgroundResource(R.drawable.icon_how2go_location2_alt);
            }


            return view;
        }

        /**
         * Holds the views found once per inflated row, so rebinding a recycled row skips
         * findViewById.
         */
        class ViewHolder {
             CircleView firstCircle;
             CircleView secondCircle;
             CircleView thirdCircle;
             CircleView fourthCircle;

             LinearLayout beginRootView;
             LinearLayout arrivalView;

             TextView time;
             TextView actionBegin;
             TextView stopCount;
             TextView actionArrival;
             TextView distance;
             TextView distance2;
             TextView vehicle;
        }
    }
}
