/*
 * Sets up app-wide services when the process starts and routes listener events to one location
 * tracker. onCreate registers this object with the default EventBus and stores it in the static
 * instance field. It then builds the client config, initializes the SDK and enables Firebase
 * Analytics, publishing the analytics object through AppState. The two main-thread event handlers
 * hand listeners from posted holders to a LocationTracker that is created on first use.
 * onTerminate unregisters from the bus.
 */
package com.ralvanex.mobiett.di;

import android.content.Context;
import android.content.res.Configuration;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityCallbackHolder;
import unnamed.AppState;
import unnamed.BaseApplication;
import unnamed.CallbackHolder;
import unnamed.ClientConfig;
import androidx.multidex.MultiDex;
import org.greenrobot.eventbus.EventBus;
import unnamed.LocaleManager;
import unnamed.LocationTracker;
import unnamed.SdkInitializer;
import org.greenrobot.eventbus.Subscribe;

public class MobiettApplication extends BaseApplication {
    public static final String TAG = "MobiettApplication";
    public static MobiettApplication instance;
    private LocationTracker locationTracker;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onTerminate() {
        super.onTerminate();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // This must run before initFirebaseAnalytics, which passes the static instance to
        // FirebaseAnalytics.getInstance; on first start it would still be null otherwise.
        instance = this;
        new ClientConfig.Builder()
                .setPackageName("com.ralvanex.mobiett")
                .setApiKey("YOUR_API_KEY")
                .build();
        SdkInitializer.initialize(this);
        initFirebaseAnalytics();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActivityCallbackHolder activityCallbackHolder) {
        // Delivered on the main thread; getLocationTracker() makes the tracker if nothing has yet.
        getLocationTracker().addListener(activityCallbackHolder.getListener());
    }

    /**
     * Unlike the ActivityCallbackHolder handler, this passes the listener to setCallback rather
     * than addListener, and it may also create the tracker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallbackHolder callbackHolder) {
        getLocationTracker().setCallback(callbackHolder.getListener());
    }


    @Override
    public void attachBaseContext(Context base) {
        // The base context is wrapped before it reaches super, so the application's resources come
        // from LocaleManager's context; MultiDex.install needs that attached base context, so it
        // comes after.
        super.attachBaseContext(LocaleManager.wrapContext(base));
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleManager.wrapContext(this);
    }

    public void initFirebaseAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(instance);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Stored in AppState's static field so other code can reach analytics without holding the
        // Application.
        AppState.firebaseAnalytics = firebaseAnalytics;
    }

    /**
     * Both callers are main-thread event handlers, so the null check and creation run on one
     * thread, and later calls return the same tracker.
     */
    public LocationTracker getLocationTracker() {
        if (locationTracker == null) {
            locationTracker = new LocationTracker(this);
        }
        return locationTracker;
    }
}
