/*
 * Hosts the main navigation screen. It sets map zoom and search-radius values in AppState from the
 * screen width, and opens a fragment chosen by the launch intent's extras. With no such extra it
 * starts the location flow. initLocation goes to checkLocationSettings when no provider is on,
 * otherwise to ensureLocationAvailable, which either requests coarse permission behind a progress
 * dialog or registers with the location tracker and starts passive updates. Answers return through
 * onRequestPermissionsResult and onActivityResult, which re-enter this chain. Fixes overwrite
 * AppState.DEFAULT_LATITUDE and DEFAULT_LONGITUDE, and activity results plus fragment-permission
 * results are passed on to attached fragments.
 */
package com.ralvanex.mobiett.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.di.MobiettApplication;
import com.ralvanex.mobiett.models.oldModels.Location;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import unnamed.AppState;
import unnamed.NavigationState;
import unnamed.AnnouncementsFragment;
import unnamed.BusDetailFragment2;
import unnamed.QrReaderFragment;
import unnamed.WebViewFragment;
import unnamed.FavoritesSync;
import unnamed.LocationTracker;
import unnamed.NetworkUtils;
import unnamed.AppUtils;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ActivityMain extends NavigationState implements LocationTracker.LocationCallback2 {


    /**
     * Request codes that keep the QR camera, location and fragment permission flows apart in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_QR_CAMERA_PERMISSION = 5982;
    public static final int REQUEST_LOCATION_PERMISSION = 10112;
    public static final int REQUEST_FRAGMENT_PERMISSION = 10103;
    /**
     * Code given to the location settings resolution dialog; onActivityResult handles results
     * carrying it.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Shown while the location permission request is pending. onActivityResult uses its showing
     * state to decide whether to handle a result.
     */
    ProgressDialog progressDialog;

    private Location lastLocation;

    /**
     * Static, so its value outlives this activity instance. It becomes true once GPS or network is
     * on, or when the settings flow returns anything but a cancel. onLocation ignores fixes until
     * then.
     */
    public static boolean locationEnabled = false;

    /**
     * Set only in onActivityResult; once true, ensureLocationAvailable stops requesting permission
     * when both providers are off.
     */
    private boolean locationPromptShown = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mainActivity = this;


        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.ralvanex.mobiett.debug",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        AppUtils.hideKeyboard(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        DisplayMetrics displaymetrics = this.getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;

        // Width is in pixels: a 720-pixel screen gets zoom 20, max 50 and radius 70, while a
        // 480-pixel screen gets 15, 40 and 40.
        if (width >= 700) {
            AppState.MAP_ZOOM = 20;
            AppState.MAP_ZOOM_MAX = 50;
            AppState.SEARCH_RADIUS = 70;
        } else {
            AppState.MAP_ZOOM = 15;
            AppState.MAP_ZOOM_MAX = 40;
            AppState.SEARCH_RADIUS = 40;
        }

        // Without a connection onCreate ends here, so no fragment is opened and the location flow
        // is not started from this path.
        if (!NetworkUtils.isConnected(getApplicationContext())) return;
        // Only the first matching extra is used, checked in the order extra_message, url, busline.
        // The url and busline keys are the ones MyFirebaseMessagingService puts on its
        // notification intent.
        if (getIntent().getStringExtra("extra_message") != null) {
            showFragment(new AnnouncementsFragment(), AppState.Screen.MENU_ANNOUNCEMENT.getLabel());
        } else if (getIntent().getStringExtra("url") != null) {
            WebViewFragment webFragment = new WebViewFragment();
            Bundle bundle = new Bundle();

            bundle.putString("webViewUrl", getIntent().getStringExtra("url"));

            webFragment.setArguments(bundle);
            showFragment(webFragment, AppState.Screen.MENU_ANNOUNCEMENT.getLabel());
        } else if (getIntent().getStringExtra("busline") != null) {
            BusDetailFragment2 busDetailFragment = new BusDetailFragment2();
            Bundle bundle = new Bundle();
            bundle.putParcelable("busLine", getIntent().getExtras().getParcelable("busLine"));
            busDetailFragment.setArguments(bundle);

            showFragment(busDetailFragment, AppState.Screen.BUSLINE_DETAIL.getLabel());
        } else {

            // Without a current device the location flow is skipped and an error toast is shown
            // instead.
            if (AppState.currentDevice == null) {
                showUnknownErrorIfNoMenu();
            } else {
                initLocation();
            }
        }
    }

    /**
     * The method repeats the null check itself, so it does nothing once a device is set.
     */
    void showUnknownErrorIfNoMenu() {
        if (AppState.currentDevice == null) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.dialog_unknow_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.hideKeyboard(this);

        // The end-side drawer is closed only after the default back handling has already run.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.END))
                drawerLayout.closeDrawer(Gravity.END);
        }
        FragmentManager fm = getSupportFragmentManager();

        // super runs first; then the activity finishes when no fragments are attached, the top of
        // backStack is MainFragment, or the manager has no back-stack entries.
        if (fm.getFragments().size() < 1) {
            finish();
        } else if (backStack.size() > 0 && backStack.lastElement().getClass().getSimpleName().equals("MainFragment")) {
            finish();
        } else if (fm.getBackStackEntryCount() < 1) {
            finish();
        } else if (!backStack.empty()) {
            // A SupportMapFragment on top is removed from the manager and popped, and the pop
            // below removes the next element too, so two entries leave backStack in that case.
            if (backStack.lastElement().getClass().getSimpleName().equals("SupportMapFragment")) {
                getSupportFragmentManager().beginTransaction().remove(backStack.lastElement()).commit();
                backStack.pop();
            }
            backStack.pop();
        }
    }

    void popExtraFragments() {

        FragmentManager fm = getSupportFragmentManager();

        int size = fm.getBackStackEntryCount();

        // popBackStack only queues the pop, so the count stays the same while this loop runs. With
        // 5 entries it queues pops for i = 2, 3 and 4, leaving 2 once they execute.
        if (size > 2) {
            for (int i = 2; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
        }

    }


    void initLocation() {
        hideSoftInput();
        // With no provider at all the user goes through the settings check first; otherwise the
        // permission and tracker logic takes over directly.
        if (!isLocationProviderEnabled()) {
            checkLocationSettings();
        } else {
            ensureLocationAvailable();
        }
    }


    void requestLocationUpdates() {
        // Without coarse permission nothing is registered, and favorites are not synced either.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The last passive fix seeds the defaults at once. The listener below overwrites them on
        // every later fix, with no time or distance threshold.
        if (locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
            AppState.DEFAULT_LATITUDE = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLatitude();
            AppState.DEFAULT_LONGITUDE = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLongitude();
        }

        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0,
                new LocationListener() {

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {
                    }

                    @Override
                    public void onProviderEnabled(String s) {
                    }

                    @Override
                    public void onProviderDisabled(String s) {
                    }

                    @Override
                    public void onLocationChanged(android.location.Location location) {
                        if (location == null) return;

                        AppState.DEFAULT_LATITUDE = location.getLatitude();
                        AppState.DEFAULT_LONGITUDE = location.getLongitude();
                    }
                });

        FavoritesSync.syncFavorites(getMobiettApplication());
    }


    /**
     * A provider whose status query throws counts as disabled; any one of GPS, network or passive
     * being on returns true.
     */
    boolean isLocationProviderEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        boolean passive = false;

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            passive = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception ex) {
        }

        return gps_enabled || network_enabled || passive;
    }


    private void checkLocationSettings() {
        // Builds a request with a 30-second interval and a 5-second fastest interval, then asks
        // Play services whether the device settings satisfy it.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi
                        .checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                // SUCCESS continues into ensureLocationAvailable. RESOLUTION_REQUIRED opens the
                // system dialog, whose answer arrives in onActivityResult under
                // REQUEST_CHECK_SETTINGS. Any other status ends the flow here.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        ensureLocationAvailable();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(ActivityMain.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }


    @Override
    public void hideSoftInput() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("ROBIN", "ROBIN_Request_code_act = " + requestCode);
        // The three request codes are tested independently, and only results under
        // REQUEST_FRAGMENT_PERMISSION reach the fragments.
        if (requestCode == REQUEST_QR_CAMERA_PERMISSION) {
            // Request for camera permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showFragment(new QrReaderFragment(), AppState.Screen.QR_READER.getLabel());
            } else {
                // A denied camera permission goes back instead of opening the reader.
                onBackPressed();
            }
        }

        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Request for location permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted location permission leads back into the settings check, which calls
                // ensureLocationAvailable on success.
                checkLocationSettings();
            } else {
                showPermissionDeniedDialog();
            }
        }
        /* Forward the result to the attached fragments. */
        if (requestCode == REQUEST_FRAGMENT_PERMISSION) {

            List<Fragment> list = getSupportFragmentManager().getFragments();
            if (list == null) return;

            for (Fragment fragment : list) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }
    }

    void showPermissionDeniedDialog() {

        // The dialog cannot be cancelled and both buttons finish the activity. The positive button
        // first opens this app's system details page in a new task, so the permission can be
        // granted there.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.errorAlertStyle);
        builder.setTitle(R.string.warning);
        builder.setMessage(getResources().getString(R.string.all_reject_warning_location));
        builder.setCancelable(false);
        String negativeText = getResources().getString(R.string.exit);

        builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onLocation(@NonNull android.location.Location location) {

        // Tracker fixes update the AppState defaults only after locationEnabled is set, and only
        // when the conversion gives a non-null location.
        lastLocation = null;
        lastLocation = Location.createFromAndroidLocation(location);

        if (lastLocation != null && locationEnabled) {
            AppState.DEFAULT_LATITUDE = lastLocation.getLatitude();
            AppState.DEFAULT_LONGITUDE = lastLocation.getLongitude();
        }

    }

    public void ensureLocationAvailable() {

        // Only GPS and network count here, unlike isLocationProviderEnabled, so a device with just
        // the passive provider on takes the permission branch.
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled && !network_enabled) {
            if (!locationPromptShown) {
                // The progress dialog stays up until onActivityResult dismisses it; the permission
                // answer itself goes to onRequestPermissionsResult.
                progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_text), true);
                progressDialog.show();
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_LOCATION_PERMISSION
                       );
            }
        } else {
            // With GPS or network on, the activity registers as a listener on the application's
            // tracker and also starts its own passive updates.
            locationEnabled = true;
            MobiettApplication.instance.getLocationTracker().addListener(this);
            requestLocationUpdates();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handled for the settings check's own request code (started from onCreate without the
        // progress dialog), or while the progress dialog is showing, whatever the request code.
        // Any result other than RESULT_CANCELED marks location as enabled.
        if (requestCode == REQUEST_CHECK_SETTINGS || (progressDialog != null ? progressDialog.isShowing() : false)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            locationPromptShown = true;
            if (resultCode != Activity.RESULT_CANCELED) {
                locationEnabled = true;
            }
            ensureLocationAvailable();
        }

        // Every activity result, whether handled above or not, is passed to all attached
        // fragments.
        List<Fragment> list = getSupportFragmentManager().getFragments();

        for (Fragment fragment : list) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean isMainActivity() {
        return true;
    }
}
