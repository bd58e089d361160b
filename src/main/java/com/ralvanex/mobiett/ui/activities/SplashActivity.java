/*
 * Runs the start-up steps that come before the main screen: it picks which launcher entry is
 * enabled, saves any notification extras, and stops at a dialog when there is no network or no
 * Play services. Otherwise the steps chain through callbacks. A push token is fetched if none is
 * stored, the device is registered with the server and the returned version is checked for a
 * forced update. The stored login is then checked, and either the tutorial opens or location
 * permission is requested before the main activity starts. apiService is created in registerDevice
 * and used by checkUserProfile, so the profile check can only follow a device registration.
 */
package com.ralvanex.mobiett.ui.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.di.MobiettApplication;
import com.ralvanex.mobiett.models.newmodels.UserProfileControl;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.models.oldModels.Device;
import com.ralvanex.mobiett.models.oldModels.Version;
import com.ralvanex.mobiett.models.oldModels.VersionMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

import unnamed.AlertUtils;
import unnamed.AppPreferences;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.MobiettOldApiHolder;
import unnamed.NetworkUtils;
import unnamed.WarningDialogs;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import androidx.core.content.ContextCompat;

public class SplashActivity extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches to pick out location results.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 1011;

    MobiettOldApiHolder apiService;


    /**
     * Keeps showNoInternetDialog from opening a second dialog while one is showing.
     */
    boolean noInternetShown = false;
    /**
     * These three hold notification targets for openMainActivity; an empty string means none,
     * which openMainActivity tests with equals("").
     */
    String notification = "";
    String url = "";
    String alarm = "";

    BusLine busLine;

    MobiettApplication getMobiettApplication() {
        return ((MobiettApplication) this.getApplication());
    }

    /**
     * Returns the device stored by registerDevice's onCompleted, or whatever AppState held before
     * that.
     */
    Device getDevice() {
        return AppState.currentDevice;
    }

    /**
     * Runs the whole start-up chain from here. Each later step is started by the callback of the
     * one before, not by a return.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On one day-month value the alias launcher entry is enabled and the default one disabled;
        // on every other day it is the reverse. DONT_KILL_APP keeps the process running while the
        // components change.
        if(AppUtils.getDayMonth().equals("10.11")) {
            PackageManager packageManager = getPackageManager();
            ComponentName defaultLauncher = new ComponentName("com.ralvanex.mobiett", "com.ralvanex.mobiett.ui.activities.SplashActivityDefault");
            packageManager.setComponentEnabledSetting(defaultLauncher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            ComponentName aliasLauncher = new ComponentName("com.ralvanex.mobiett", "com.ralvanex.mobiett.ui.activities.SplashActivityAlias");
            packageManager.setComponentEnabledSetting(aliasLauncher, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }else {
            PackageManager packageManager = getPackageManager();

            ComponentName aliasLauncher = new ComponentName("com.ralvanex.mobiett", "com.ralvanex.mobiett.ui.activities.SplashActivityAlias");
            packageManager.setComponentEnabledSetting(aliasLauncher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            ComponentName defaultLauncher = new ComponentName("com.ralvanex.mobiett", "com.ralvanex.mobiett.ui.activities.SplashActivityDefault");
            packageManager.setComponentEnabledSetting(defaultLauncher, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

        // Extras count only when "notification" is present. A "url" extra wins, and a bus line is
        // read only when there is none. Presence is tested under the key "busline" while the
        // parcelable is read from "busLine", and openMainActivity writes both keys.
        if (getIntent().getStringExtra("notification") != null) {
            notification = getIntent().getStringExtra("notification");
            if (getIntent().getStringExtra("url") != null) {
                url = getIntent().getStringExtra("url");
            } else if (getIntent().getStringExtra("busline") != null) {
                busLine = getIntent().getExtras().getParcelable("busLine");
            }
        }

        // With no network the chain stops here; the dialog's button finishes the activity.
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            showNoInternetDialog();
        } else {

            if (isPlayServicesAvailable()) {
                // calling fcm token register service
                registerFcmToken();

            } else {
                // Without Play services no token is fetched, and the chain does not continue from
                // here.
                AlertUtils.showPlayServicesDialog(this);
            }
        }

    }


    void registerFcmToken() {

        // "-1" is the stored marker for having no token, and only then is a new one fetched. The
        // fetch blocks (and fails on the main thread), so it runs on a thread of its own and
        // registerDevice follows on the main thread, whether or not the fetch succeeded.
        if (AppPreferences.getFcmToken(getApplicationContext()).equals("-1")) {
            new Thread(() -> {
                try {
                    String token = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
                    AppPreferences.setFcmToken(getApplicationContext(), token);
                    Log.e("ALEX_TOKEN_WHİLE", (token != null ? "token received" : "no token") + " --- ");
                } catch (Exception e) {
                    Log.e("FCM_ERROR", "FCM_ERR" + e.getLocalizedMessage());
                }
                runOnUiThread(this::registerDevice);
            }).start();
        } else {
            registerDevice();
        }
    }

    /**
     * Skips the fetch when a GCM registration is recorded and a real token, neither null nor "-1",
     * is stored; registerDevice then runs at once. Otherwise GcmTokenTask fetches a token in the
     * background and calls registerDevice afterwards either way.
     */
    void registerGcmIfNeeded() {
        if (AppPreferences.isGcmRegistered(getApplicationContext())
                && AppPreferences.getGcmToken(getApplicationContext()) != null && !AppPreferences.getGcmToken(getApplicationContext()).equals("-1")) {
            registerDevice();
        } else {
            new GcmTokenTask().execute(getApplicationContext());
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts; any other result code, such as missing or outdated
     * Play services, gives false.
     */
    boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());

        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Builds a Device from the stored FCM token, the base version for "ANDROID" and the
     * ANDROID_ID. It sends the device with putRegisterDevice on an io thread and handles the reply
     * on the main thread. It also creates apiService, which checkUserProfile needs later.
     */
    void registerDevice() {

        apiService = new MobiettOldApiHolder(getApplicationContext());
        Version version = Version.getBaseVersion(getApplicationContext(), "ANDROID");
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String fcmToken = AppPreferences.getFcmToken(getApplicationContext());
        Log.e("ALEX_TOKEN_DEVICE", fcmToken != null ? "token present" : "no token");
        Device device = new Device(fcmToken, version, androidId);

        if (apiService != null && device.getHardToken() != null && !(device.getHardToken().length() == 0)) {
            apiService.getApi().putRegisterDevice(device)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        // The value delivered to onNext is kept here and checked in onCompleted. If
                        // onCompleted arrives without one, or the request fails, only a toast is
                        // shown and the splash stays put.
                        Device receivedDevice = null;

                        @Override
                        public void onNext(Object _response) {
                            Device response = (Device) _response;
                            setReceivedDevice(response);
                        }

                        @Override
                        public void onCompleted() {
                            // Stores the device in AppState.currentDevice, which getDevice
                            // returns, and then checks the version the server sent back.
                            if (receivedDevice != null) {
                                AppState.currentDevice = receivedDevice;
                                checkAppVersion(receivedDevice.getVersion());

                            } else {
                                Toast.makeText(SplashActivity.this, getApplicationContext().getResources().getString(R.string.dialog_unknow_error), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // This error path does not navigate away.
                            Log.e("PUT_DEVICE_ERR", "" + e.getLocalizedMessage());
                            Toast.makeText(SplashActivity.this, getApplicationContext().getResources().getString(R.string.dialog_unknow_error), Toast.LENGTH_SHORT).show();
                        }

                        public void setReceivedDevice(Device _value) {
                            this.receivedDevice = _value;
                        }
                    });

        } else {
            // Without a hard token nothing changes on a second try, so the user is told instead.
            Toast.makeText(SplashActivity.this, getApplicationContext().getResources().getString(R.string.dialog_unknow_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Below Android 6.0 permissions are granted at install, so the main activity opens at once.
     * From 6.0 on only the missing ones among fine and coarse location are requested; when both
     * are held the main activity opens directly.
     */
    public void requestLocationPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
            boolean needCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

            if (needFineLocation || needCoarseLocation) {
                List perms = new ArrayList<>(2);
                if (needFineLocation) perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
                if (needCoarseLocation) perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                requestPermissions((String[]) perms.toArray(new String[perms.size()]), LOCATION_PERMISSION_REQUEST);
            } else {
                openMainActivity();
            }
        } else {
            openMainActivity();
        }
    }

    /**
     * Only the first result is checked, which is the first permission requested: fine location
     * when it was missing. A grant reruns checkUserProfile, which ends in
     * requestLocationPermission again, now finds the permission held and opens the main activity.
     * An empty result array, given when the request is interrupted, and other codes go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkUserProfile();
            } else {
                WarningDialogs.getInstance().showWarning(SplashActivity.this, -1, getResources().getString(R.string.all_reject_warning_location));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * checkAppVersion uses this before building a dialog, since none can be shown on a finishing
     * or destroyed activity.
     */
    boolean isActivityAlive() {
        return !this.isFinishing() && !this.isDestroyed();
    }

    /**
     * A dialog is shown only when the version is not the latest and must be updated; every other
     * combination goes straight on to checkUserProfile.
     */
    void checkAppVersion(final Version version) {
        if (version.isLatest() == false && version.isMustBeUpdated() == true) {

            VersionMessages newMessages = version.getVersionMessage(this);
            // Without messages, or when the activity is going away, the splash closes instead of
            // showing the dialog.
            if (newMessages == null || !isActivityAlive()) {
                finish();
                return;
            }

            // In this branch isMustBeUpdated is true, so the force-update text is the one chosen.
            String message = version.isMustBeUpdated() ? newMessages.getForceUpdateMessage() : newMessages.getUpdateAvailableMessage();

            AlertDialog.Builder versionAlertBuilder = new AlertDialog.Builder(this)
                    .setMessage(message).setCancelable(false);

            // Update opens the version's URL in a viewing app; start-up goes no further from this
            // button.
            versionAlertBuilder.setPositiveButton(getString(R.string.update), (dialog, which) -> {
                startActivity(
                new Intent(Intent.ACTION_VIEW).setData(Uri.parse(version.getUrl()))
                );
            });

            // Remind later carries on with start-up as if no update were needed.
            versionAlertBuilder.setNegativeButton(getString(R.string.remindLater), (dialog, which) -> {
                checkUserProfile();
            });

            versionAlertBuilder.show();
        } else {
            //if no update needed
            checkUserProfile();
        }
    }



    /**
     * The dialog cannot be cancelled, so the only way out is OK, which resets the flag and
     * finishes the splash.
     */
    public void showNoInternetDialog() {
        if (!noInternetShown) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.warning).setCancelable(false).setMessage(R.string.check_internet_connection);
            alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SplashActivity.this.noInternetShown = false;
                    SplashActivity.this.finish();
                }
            });
            alertBuilder.show();
            noInternetShown = true;
        }
    }

    /**
     * With a stored, non-empty user GUID the server is asked to confirm the profile. A missing or
     * empty GUID clears the stored user data. It uses apiService from registerDevice, so it must
     * not run before that.
     */
    void checkUserProfile() {
        if (AppPreferences.getLoggedInUserGuid(getApplicationContext()) != null && !AppPreferences.getLoggedInUserGuid(getApplicationContext()).equals("")) {
            apiService.getApi().getUserProfileControl(AppPreferences.getLoggedInUserGuid(getApplicationContext()))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        // Starts non-null and becomes null only if onNext delivers null. If onNext
                        // never runs, isSuccess on this default object decides.
                        UserProfileControl profile = new UserProfileControl();

                        @Override
                        public void onNext(Object obj) {
                            setProfile((UserProfileControl) obj);
                        }

                        @Override
                        public void onCompleted() {
                            // A confirmed profile keeps the login. Anything else wipes it through
                            // clearUserData, which then routes on.
                            if (profile != null && profile.isSuccess()) {
                                routeAfterSplash();
                            } else {
                                clearUserData();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The stored login is kept, as the check could not be made, and
                            // startup goes on.
                            Log.e("SamError", "" + e.getLocalizedMessage());
                            routeAfterSplash();
                        }

                        public void setProfile(UserProfileControl _value) {
                            this.profile = _value;
                        }
                    });
        } else {
            clearUserData();
        }
    }

    /**
     * Resets the login GUID, logged-in flag, phone, handicapped flag and card number, then carries
     * on with start-up. It runs both for a missing GUID and for an unconfirmed profile.
     */
    void clearUserData() {
        AppPreferences.setLoggedInUserGuid(getApplicationContext(), "");
        if (AppPreferences.isUserLoggedIn(getApplicationContext())) {
            AppPreferences.setUserLoggedIn(getApplicationContext(), false);
        }

        AppPreferences.setUserPhone(getApplicationContext(), "");
        AppPreferences.setHandicapped(getApplicationContext(), false);
        AppPreferences.setUserIstanbulkartNo(getApplicationContext(), null);

        routeAfterSplash();
    }

    /**
     * The point where the paths from the profile check meet: a user who has not seen the tutorial
     * goes there, and the rest go on to the location permission step.
     */
    void routeAfterSplash() {
        if (!AppPreferences.isTutorialShown(getApplicationContext())) {
            openTutorial();
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Forwards at most one notification target, in the order url, then alarm, then bus line. The
     * bus line goes under both "busline" as a marker and "busLine" as the parcelable. finish()
     * takes the splash off the back stack.
     */
    void openMainActivity() {
        Intent intent = new Intent(getBaseContext(), ActivityMain.class);
        if (!url.equals("")) {
            intent.putExtra("url", url);
        } else if (!alarm.equals("")) {
            intent.putExtra("alarm", alarm);
        } else {

            if (busLine != null) {
                intent.putExtra("busline", "busline");
                intent.putExtra("busLine", busLine);
            }

        }
        startActivity(intent);
        finish();
    }

    /**
     * Sets the static launchMainOnClose flag on TutorialActivity before starting it, then finishes
     * the splash.
     */
    void openTutorial() {
        TutorialActivity.launchMainOnClose = true;
        Intent intent = new Intent(SplashActivity.this, TutorialActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches a GCM token off the main thread using the context passed to execute, stores it, and
     * then calls registerDevice on the main thread in onPostExecute, whether or not the fetch
     * worked.
     */
    class GcmTokenTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {

            return fetchGcmToken(objects);
        }

        protected String fetchGcmToken(Object... arg) {
            Context context = (Context) arg[0];
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

            // On IOException the token stays "" and that empty string is stored over any earlier
            // value; the registered flag is set only on success.
            String token = "";
            try {
                token = gcm.register("YOUR_GCM_SENDER_ID");
                AppPreferences.setGcmRegistered(getApplicationContext(), true);
            } catch (IOException e) {
                Log.e("GCM EX", "" + e.getLocalizedMessage());
            }

            AppPreferences.setGcmToken(context, token);
            return token;
        }

        @Override
        protected void onPostExecute(Object o) {
            registerDevice();
        }
    }
}
