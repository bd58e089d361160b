/*
 * Shows a full-screen stack of camera preview, item overlay and progress spinner, and keeps the
 * overlay in step with StopManager's items, the device's location and its orientation. onCreate
 * builds the views and seeds a default orientation and the last known fix. onResume starts the
 * StopManager change listener, the accelerometer and compass, and location updates, and onPause
 * stops them all. Sensor readings are smoothed and turned by setWorldToScreen into worldToScreen.
 * MarkersView reads that matrix on every draw, with the viewAngle the camera callback may set, and
 * hands each item to MapItem.update, resolves overlaps, paints, and routes taps to the subclass's
 * onMarkerClick.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The camera radar screen: the back camera's picture with the items of StopManager drawn over it
 * where they are, seen from the device's position (location updates) and the way it points
 * (accelerometer and compass). Without a camera the items are drawn on black; until the sensors
 * report, the device is taken to stand upright facing north. Subclasses hide loadingView once
 * their items are on the way, and get taps on items in onMarkerClick.
 */
public abstract class BaseMapActivity extends Activity implements SensorEventListener, LocationListener {

    private static final String TAG = "BaseMapActivity";
    /**
     * Used when the camera does not tell its view angle.
     */
    private static final float DEFAULT_VIEW_ANGLE = 60f;
    /**
     * Fraction of the gap to a new sensor reading taken per event; lower values steady the markers
     * but make them lag behind the device's turns.
     */
    private static final float SENSOR_SMOOTHING = 0.15f;
    /**
     * Location updates come at most every 2 s and only after moving 5 m; both values are passed to
     * requestLocationUpdates for each provider.
     */
    private static final long LOCATION_INTERVAL_MS = 2000;
    private static final float LOCATION_DISTANCE_M = 5f;

    /**
     * Added last, so it sits centred on top of the preview and the markers.
     */
    protected View loadingView;

    private MarkersView markersView;
    private SensorManager sensorManager;
    private LocationManager locationManager;
    private Camera camera;
    /**
     * Horizontal view angle in degrees, read by MarkersView to compute the focal length; replaced
     * once the opened camera reports a positive angle.
     */
    private float viewAngle = DEFAULT_VIEW_ANGLE;

    /**
     * Smoothed sensor readings; each stays null until its sensor first reports, and no orientation
     * is computed until both exist.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Reused buffers, so each sensor event fills existing arrays instead of allocating new ones.
     */
    private final float[] rotation = new float[9];
    private final float[] screenRotation = new float[9];
    private final Matrix3 worldToScreen = new Matrix3();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the items and position held in StopManager so nothing from an earlier screen is
        // drawn before this one loads its own.
        StopManager.clearMarkers();
        StopManager.setCurrentLocation(null);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        // The preview is added only with camera permission and at least one camera; otherwise the
        // black background shows behind the markers.
        if (hasCameraPermission() && Camera.getNumberOfCameras() > 0) {
            SurfaceView preview = new SurfaceView(this);
            preview.getHolder().addCallback(new PreviewCallback());
            root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        markersView = new MarkersView(this);
        root.addView(markersView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(this);
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        // Facing north, upright: the screen's right is east, its up is up, the camera looks north.
        setWorldToScreen(new float[]{1, 0, 0, 0, 0, -1, 0, 1, 0});

        // Seeds the position with the newest cached fix so items can be placed before the first
        // location update arrives.
        Location lastKnown = getLastKnownLocation();
        if (lastKnown != null) {
            StopManager.setCurrentLocation(lastKnown);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses postInvalidate rather than invalidate, so the redraw request is valid whichever
        // thread StopManager calls from.
        StopManager.setChangeListener(new Runnable() {
            @Override
            public void run() {
                markersView.postInvalidate();
            }
        });
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are needed for a rotation matrix; if either is missing, worldToScreen keeps
        // the upright, north-facing default from onCreate.
        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if (hasLocationPermission()) {
            // Each provider the device has is requested; both feed onLocationChanged, so the
            // latest fix from either one wins.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getProvider(provider) != null) {
                    locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL_MS, LOCATION_DISTANCE_M, this);
                }
            }
        }
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StopManager.setChangeListener(null);
        sensorManager.unregisterListener(this);
        // Mirrors the permission check in onResume, where updates were requested only with
        // permission.
        if (hasLocationPermission()) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Redraws the items as StopManager holds them now.
     */
    public void refresh() {
        markersView.invalidate();
    }

    public abstract void onMarkerClick(MapItem item);

    @Override
    public void onLocationChanged(Location location) {
        StopManager.setCurrentLocation(location);
        markersView.invalidate();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = smooth(event.values, gravity);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = smooth(event.values, geomagnetic);
        }
        // getRotationMatrix returns false when the readings give no usable orientation, such as in
        // free fall; then the previous matrix and drawing stay.
        if (gravity != null && geomagnetic != null
                && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            setWorldToScreen(rotation);
            markersView.invalidate();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Exponential low-pass filter; the first reading is copied so the filter owns its array.
     * Example: old 0 and new 10 give 0 + 0.15 × 10 = 1.5, then 2.775 on the next 10.
     */
    private static float[] smooth(float[] input, float[] output) {
        if (output == null) {
            return input.clone();
        }
        for (int i = 0; i < output.length; i++) {
            output[i] = output[i] + SENSOR_SMOOTHING * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * deviceToWorld is the sensors' rotation (device axes to east, north, up). Its transpose
     * turns world directions into device axes, and the display rotation turns those into the
     * screen's right, up and towards-the-viewer axes.
     */
    private void setWorldToScreen(float[] deviceToWorld) {
        // Rows of the device axes as the screen sees them, for the display rotation.
        int[][] screenAxes;
        // For ROTATION_90, screen right is the device's y axis and screen up is minus its x axis.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                screenAxes = new int[][]{{0, 1, 0}, {-1, 0, 0}, {0, 0, 1}};
                break;
            case Surface.ROTATION_180:
                screenAxes = new int[][]{{-1, 0, 0}, {0, -1, 0}, {0, 0, 1}};
                break;
            case Surface.ROTATION_270:
                screenAxes = new int[][]{{0, -1, 0}, {1, 0, 0}, {0, 0, 1}};
                break;
            default:
                screenAxes = new int[][]{{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
                break;
        }
        // Each output element is the dot product of a screenAxes row with row `column` of
        // deviceToWorld (row-major 3x3), which multiplies by the transpose without building it.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float sum = 0;
                for (int k = 0; k < 3; k++) {
                    // (R transposed)[k][column] = R[column][k]
                    sum += screenAxes[row][k] * deviceToWorld[column * 3 + k];
                }
                screenRotation[row * 3 + column] = sum;
            }
        }
        worldToScreen.set(screenRotation);
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private Location getLastKnownLocation() {
        // Without location permission this returns null without asking the location manager, and
        // onCreate leaves the position unset.
        if (!hasLocationPermission()) {
            return null;
        }
        Location best = null;
        // Picks the most recent fix by time across the enabled providers; providers with no cached
        // fix are skipped, and the result is null if none has one.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Opens the back camera when the preview surface exists and shows its picture upright.
     */
    private class PreviewCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Falls back to camera 0 when no camera faces back.
                int cameraId = 0;
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraId = i;
                        break;
                    }
                }
                // Read again because, after a loop that found no back camera, info holds the last
                // camera's data rather than camera 0's.
                Camera.getCameraInfo(cameraId, info);
                camera = Camera.open(cameraId);
                // Rotates the preview so the picture matches the display's rotation; see
                // getPreviewOrientation.
                camera.setDisplayOrientation(getPreviewOrientation(info));
                float angle = camera.getParameters().getHorizontalViewAngle();
                if (angle > 0) {
                    viewAngle = angle;
                }
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                Log.w(TAG, "No camera preview", e);
                releaseCamera();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (camera != null) {
                // The preview starts here, after the surface has its size, not in surfaceCreated.
                camera.startPreview();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            releaseCamera();
        }
    }

    private int getPreviewOrientation(Camera.CameraInfo info) {
        int degrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        // Sensor mounting angle minus display rotation, kept in 0..359 by adding 360. Example:
        // orientation 90 gives 90 at ROTATION_0 and 0 at ROTATION_90; orientation 0 at
        // ROTATION_270 gives (0 - 270 + 360) % 360 = 90.
        return (info.orientation - degrees + 360) % 360;
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Set to null so later calls, such as from both the catch block and surfaceDestroyed,
            // do nothing.
            camera = null;
        }
    }

    /**
     * Draws the items over the preview, nearer ones on top; items that would cover a nearer one
     * are moved up above it. A tap on an item goes to onMarkerClick.
     */
    private class MarkersView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Visible items of the last draw, nearest first; onTouchEvent searches this list, so taps
         * match what was drawn.
         */
        private final List<MapItem> shown = new ArrayList<>();

        MarkersView(Context context) {
            super(context);
            // 14 dp text, converted to pixels with the screen density.
            paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float width = getWidth();
            float height = getHeight();
            // Cleared before the size check, so a zero-sized view keeps no stale items for taps.
            shown.clear();
            if (width <= 0 || height <= 0) {
                return;
            }
            // Pinhole focal length in pixels: half the longer side divided by the tangent of half
            // the view angle. Example: 1080x1920 at 60 degrees gives 960 / tan 30° ≈ 1663 px.
            float focalLength = (float) (Math.max(width, height) / 2f / Math.tan(Math.toRadians(viewAngle / 2f)));
            Location user = StopManager.getCurrentLocation();
            // StopManager's radius is scaled by 1000 to compare with item distances, which MapItem
            // keeps in metres.
            double maxDistance = StopManager.getRadius() * 1000.0;

            for (MapItem item : StopManager.getMarkers()) {
                item.update(user, worldToScreen, width, height, focalLength, maxDistance);
                if (item.isVisible()) {
                    shown.add(item);
                }
            }
            // Sorted nearest first, because overlap resolution checks each item against all nearer
            // ones and touch hits should prefer the nearest.
            Collections.sort(shown, new Comparator<MapItem>() {
                @Override
                public int compare(MapItem a, MapItem b) {
                    return Double.compare(a.getDistance(), b.getDistance());
                }
            });
            for (int i = 0; i < shown.size(); i++) {
                MapItem item = shown.get(i);
                boolean moved = true;
                // Repeats until the item overlaps no nearer one, since a move up can create a new
                // overlap with another nearer item. Example with 24 px heights: a nearer item at y
                // 500 and this one at y 510 overlap (10 < 24), so this one moves to 500 - 24 =
                // 476, just touching.
                while (moved) {
                    moved = false;
                    for (int j = 0; j < i; j++) {
                        MapItem nearer = shown.get(j);
                        if (Math.abs(item.getScreenX() - nearer.getScreenX()) < (item.getDrawWidth() + nearer.getDrawWidth()) / 2f
                                && Math.abs(item.getScreenY() - nearer.getScreenY()) < (item.getDrawHeight() + nearer.getDrawHeight()) / 2f) {
                            item.setScreenY(nearer.getScreenY() - (item.getDrawHeight() + nearer.getDrawHeight()) / 2f);
                            moved = true;
                        }
                    }
                }
            }
            // Drawn farthest first, so nearer items paint over farther ones.
            for (int i = shown.size() - 1; i >= 0; i--) {
                shown.get(i).draw(canvas, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (MapItem item : shown) {
                    if (item.contains(event.getX(), event.getY())) {
                        onMarkerClick(item);
                        return true;
                    }
                }
            }
            // Returns true for every event so the view keeps getting the gesture up to ACTION_UP;
            // a tap on empty space is consumed too.
            return true;
        }
    }
}
