/*
 * Lets the user pick a point by moving the map and save it as a home, work or custom-named
 * favorite place. The camera target, updated on each camera change, becomes the selected location,
 * and the three check boxes set selectedType. Home and work are shown locked when preferences
 * report them as already saved. Save checks that a location exists and a box is ticked, shows the
 * progress overlay and sends the coordinates to putFavorites. On completion it stores the home or
 * work flag and goes back; the map is created in onInitView and configured once onMapReady
 * delivers it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.City;
import com.ralvanex.mobiett.models.oldModels.Device;
import com.ralvanex.mobiett.models.oldModels.Favorite;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonObject;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

/**
 * Fragment for adding a place selected on the map to favorites
 */
public class FavoriteAddPlaceFragment extends BaseToolbarFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback {
    public static final String TAG = "FavoriteHowToGoActivity";

    private ArrayMap<String, Object> params = new ArrayMap<>();

    private RelativeLayout rootLayout;
    private LinearLayout progressLayout;
    private ProgressView progressView;
    /**
     * Snapshot of the stored home and work flags taken at init; they stay fixed for the life of
     * the view, even after a save updates the preferences.
     */
    private boolean homeSaved, workSaved;

    private CheckBox homeCheckBox;
    private CheckBox workCheckBox;
    private CheckBox otherCheckBox;
    private EditText inputText;
    private RelativeLayout inputView;
    private Button saveButton;
    /**
     * Camera target at the last camera change; while it is still null, save only shows the
     * unknown-location toast.
     */
    private LatLng selectedLocation;
    private GoogleMap map;
    /**
     * Set by the check boxes to the home or work resource string or to "custom"; save replaces it
     * with the typed name when the input is not empty.
     */
    private String selectedType=null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        EventBus.getDefault().post(new PageIndexEvent(2));
        setTitle(getResources().getString(R.string.how2go_favorite_title));
        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        progressLayout = (LinearLayout) findRootViewById(R.id.root_progress);
        rootLayout = (RelativeLayout) findRootViewById(R.id.root_view);
        // A new map fragment is swapped into map_container, and getMapAsync registers this
        // fragment so that onMapReady runs once the map is available.
        SupportMapFragment mapSupportFragment = new SupportMapFragment();
        mapSupportFragment.getMapAsync(this);
        getFragmentManager().beginTransaction().replace(R.id.map_container, mapSupportFragment).commit();
        inputView = (RelativeLayout) findRootViewById(R.id.input_view);
        inputText = (EditText) findRootViewById(R.id.etxt_input);
        homeCheckBox = (CheckBox) findRootViewById(R.id.cb_home);
        workCheckBox = (CheckBox) findRootViewById(R.id.cb_work);
        otherCheckBox = (CheckBox) findRootViewById(R.id.cb_other);
        // The flags are read here because restoreCheckStates, called at the end of init, depends
        // on them.
        workSaved = AppPreferences.isWork(getActivity());
        homeSaved = AppPreferences.isHome(getActivity());
        saveButton = (Button) findRootViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        workCheckBox.setOnCheckedChangeListener(this);
        homeCheckBox.setOnCheckedChangeListener(this);
        otherCheckBox.setOnCheckedChangeListener(this);
        restoreCheckStates();
    }

    /**
     * A saved home or work box is shown ticked and disabled. The setChecked(true) call fires
     * onCheckedChanged, which ignores it because the matching saved flag is true.
     */
    public void restoreCheckStates() {
        if (homeSaved) {
            homeCheckBox.setChecked(true);
            homeCheckBox.setEnabled(false);
            homeCheckBox.setSaveEnabled(AppPreferences.isHome(getActivity()));
        }

        if (workSaved) {
            workCheckBox.setChecked(true);
            workCheckBox.setEnabled(false);
            workCheckBox.setSaveEnabled(AppPreferences.isWork(getActivity()));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Map setup and the first camera move need the map instance, so they wait for this
        // callback.
        map = googleMap;
        setupMap();
        moveCameraToIstanbul();
    }

    @SuppressLint("MissingPermission")
    private void setupMap() {

        map.getUiSettings().setMapToolbarEnabled(false);
        map.setOnMyLocationButtonClickListener(this);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setOnMyLocationChangeListener(this);
        map.setOnCameraChangeListener(this);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        MarkerInfoWindowAdapter markerInfoWindowAdapter = new MarkerInfoWindowAdapter(getActivity(),params);
        map.setInfoWindowAdapter(markerInfoWindowAdapter);
        map.setMyLocationEnabled(true);
    }

        /**
         * Centres on City.LOCATION_ISTANBUL at zoom 9 until the first location fix moves the
         * camera.
         */
        private void moveCameraToIstanbul () {
            LatLng startingLocation = new LatLng(City.LOCATION_ISTANBUL.getLatitude(), City.LOCATION_ISTANBUL.getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(startingLocation, 9f));
        }


    /**
     * The overlay is shown before validation, and showError hides it again when no box is ticked.
     * When a box is ticked and selectedType is set, non-empty input text replaces selectedType and
     * is sent as both name and type; typing Gym with work ticked saves name Gym and type Gym.
     * Without text, a ticked other box shows an error, while work or home save under their
     * resource string.
     */
    void onSaveClicked () {
        if (selectedLocation != null) {
            progressLayout.getBackground().setAlpha(75);
            progressLayout.setVisibility(View.VISIBLE);
            progressView.start();
            int validation = validateSelection();

            if (validation == -1) {

                if (selectedType != null) {
                    if (inputText.getText().length() > 0) {
                        selectedType=String.valueOf(inputText.getText());
                        saveFavorite(selectedType,selectedType);
                    } else if (otherCheckBox.isChecked()) {
                        showError(R.string.how2go_error_other_title);
                        progressLayout.setVisibility(View.GONE);
                        progressView.stop();
                    } else if (workCheckBox.isChecked()) {
                        saveFavorite(selectedType,selectedType);
                    } else if (homeCheckBox.isChecked()) {
                        saveFavorite(selectedType,selectedType);
                    }
                    hideKeyboard();
                }
            } else {
                showError(validation);
            }
        } else {
            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.unknown_location_message), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onClick (View v) {
        // Only the save button is routed here.
        switch (v.getId()) {
            case R.id.btn_save:
                onSaveClicked();
                break;
        }
    }

    /**
     * Show error dialog with given message.
     *
     * @param message for alert dialog
     */
    public void showError (int message){
        progressLayout.setVisibility(View.GONE);
        progressView.stop();
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .show();
    }

    /**
     * Validate current selection
     *
     * @return -1 if selection is valid
     */
    public int validateSelection () {
        // Returns -1 when any box is ticked, otherwise the how2go_error_other resource id. A home
        // or work box locked as saved counts as ticked, so validation passes.
        int errorMessage = -1;
        if (!homeCheckBox.isChecked() && !otherCheckBox.isChecked() && !workCheckBox.isChecked()) {
            errorMessage = R.string.how2go_error_other;
        }
        return errorMessage;
    }

    /**
     * Show keyboard
     */
    public void showKeyboard() {
        // Asks for the keyboard through the window's soft input mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    public void hideKeyboard (){
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    public JsonObject buildFavoriteRequest(String name, String type) {
        // Coordinates are joined as "latitude;longitude", so 41.0 and 29.0 give "41.0;29.0". The
        // callers run this only after selectedLocation has been checked as non-null.
        String element= String.valueOf(selectedLocation.latitude)+";"+String.valueOf(selectedLocation.longitude);
        JsonObject data = new JsonObject();
        JsonObject busstop = new JsonObject();
        JsonObject busline = new JsonObject();

        busstop.addProperty("id", "");
        busline.addProperty("id", "");
        data.add("busStop", busstop);
        data.add("busLine", busline);
        data.addProperty("element", element);
        data.addProperty("type", type);
        // A null name is sent as an empty string; both id objects are always empty, because a
        // place is described only by its element.
        if(name!=null) {
            data.addProperty("name", name);
        }else{
            data.addProperty("name", "");
        }
        return data;
    }

    /**
     * Builds the body from the given name and type and sends it to putFavorites for the logged-in
     * user and the stored city. An error shows a toast, logs the message and hides the overlay.
     */
    public void saveFavorite (String name, String type){
        Device currentDevice = getDevice();
        // The answer may come after the user has left this screen; the flags are still stored.
        final Context context = getActivity();

        JsonObject params = buildFavoriteRequest(name, type);

        Subscriber updateResult = new Subscriber<Favorite>() {
            @Override
            public void onError(Throwable error) {
                Toast.makeText(context, context.getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "" + error.getLocalizedMessage());
                progressLayout.setVisibility(View.GONE);
                progressView.stop();
            }

            @Override
            public void onCompleted() {
                // The type is matched by contains against the home string first and then the work
                // string, so a custom name that includes either string sets that flag too.
                if(selectedType.contains(context.getResources().getString(R.string.how2go_favorite_home))){
                    homeCheckBox.setSaveEnabled(true);
                    AppPreferences.setHome(context,true);
                }
                else if(selectedType.contains(context.getResources().getString(R.string.how2go_favorite_work))){
                    workCheckBox.setSaveEnabled(true);
                    AppPreferences.setWork(context,true);
                }

                progressLayout.setVisibility(View.GONE);
                progressView.stop();
                // Leaving the screen comes last, after the flags and progress view are updated; a
                // user who has left it already is not sent back once more.
                if (getActivity() != null) getActivity().onBackPressed();
            }

            @Override
            public void onNext(Favorite favori) {

            }
        };
        // Without a device no request is sent and no callback runs, so the overlay is hidden here.
        if (currentDevice != null) {
            getHelper().getApi().putFavorites(AppPreferences.getLoggedInUserGuid(getContext()),
                    params, AppPreferences.getSelectedCityId(getActivity())
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(updateResult);
        } else {
            progressLayout.setVisibility(View.GONE);
            progressView.stop();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Takes the target from the map itself rather than from the cameraPosition argument.
        selectedLocation= map.getCameraPosition().target;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker-click behaviour.
        return false;
    }

    @Override
    public void onMyLocationChange (Location location){
        // Animates to the first fix at zoom 14 and then unregisters itself, so later fixes do not
        // pull the camera away from where the user panned.
        LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation,14));
        map.setOnMyLocationChangeListener(null);
    }

    @Override
    public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
        // Ticking home, when home is not saved, sets the home type, clears other and also clears
        // work unless work is saved; work mirrors this. Ticking other sets the type to custom,
        // shows the input and keyboard, and clears home and work only when neither is saved;
        // unticking other hides the input. The setChecked(false) calls re-enter this method with
        // isChecked false, which changes nothing for home or work.
        switch (buttonView.getId()) {
            case R.id.cb_home:
                if (!homeSaved && isChecked) {
                    selectedType=getResources().getString(R.string.how2go_favorite_home);
                    if (!workSaved) {
                        workCheckBox.setChecked(false);
                    }
                    otherCheckBox.setChecked(false);
                }

                break;
            case R.id.cb_other:
                if (isChecked) {
                    if (!homeSaved && !workSaved) {
                        workCheckBox.setChecked(false);
                        homeCheckBox.setChecked(false);
                    }
                    selectedType="custom";
                    showKeyboard();
                    inputView.setVisibility(View.VISIBLE);
                } else {
                    inputView.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_work:

                if (!workSaved && isChecked) {
                    selectedType=getResources().getString(R.string.how2go_favorite_work);
                    if (!homeSaved) {
                        homeCheckBox.setChecked(false);
                    }
                    otherCheckBox.setChecked(false);

                }

                break;
        }
    }

    /**
     * Handle Connection changed to show network message
     *
     * @param connected true if connected, false if disconnected
     */
    public void onConnectionChanged(boolean connected) {
        // Uses a short toast, shown only when disconnected, instead of the snackbar.
        showConnectionMessage(connected, getResources().getString(R.string.check_internet_connection));
    }

    /**
     * Show network message
     */
    public void showConnectionMessage(boolean connected, String message) {
        if (!connected) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getLayoutId(){
        return R.layout.fragment_favourite_add_place;
    }

    @Override
    public boolean onMyLocationButtonClick(){
        return false;
    }
}
