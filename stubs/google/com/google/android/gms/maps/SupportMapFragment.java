// Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps): an androidx
// Fragment (usable from code or as <fragment android:name="com.google.android.gms.maps.SupportMapFragment">)
// whose view is a plain FrameLayout in the colour of an empty map; no tiles are drawn. It owns one
// GoogleMap for its whole life. getMapAsync hands that map to the callback on the main looper once
// the fragment's view exists (callbacks given earlier wait for it). The map's location layer runs
// only while the fragment is resumed.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private static final int EMPTY_MAP_COLOR = 0xffe5e3df;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;
    private FrameLayout mapView;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null && mapView != null) {
            deliver(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(EMPTY_MAP_COLOR);
        if (map == null) {
            map = new GoogleMap(inflater.getContext().getApplicationContext());
        }
        map.attachView(mapView);
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            deliver(callback);
        }
        // Like the library, a freshly shown map reports its camera once.
        map.scheduleCameraEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) {
            map.onResume();
        }
    }

    @Override
    public void onPause() {
        if (map != null) {
            map.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.detachView();
        }
        mapView = null;
        super.onDestroyView();
    }
}
