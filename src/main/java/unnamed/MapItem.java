package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;

/**
 * A place shown on the camera radar: its name, position and colour, and where it appears on the
 * screen for the user's position and the way the device points. update() places it; draw()
 * paints it there as a dot with its name.
 */
public class MapItem {

    private final String name;
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final int color;

    private final Vector3 position = new Vector3();
    private final float[] distanceAndBearing = new float[2];
    private double distance;
    private boolean visible;
    private float screenX;
    private float screenY;

    public MapItem(String name, double latitude, double longitude, double altitude, int color) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Metres from the user at the last update().
     */
    public double getDistance() {
        return distance;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getScreenX() {
        return screenX;
    }

    public float getScreenY() {
        return screenY;
    }

    void setScreenY(float screenY) {
        this.screenY = screenY;
    }

    /**
     * Places the item. worldToScreen turns a direction given as (east, north, up) into the
     * screen's axes (right, up, towards the viewer); the camera looks along minus the last axis.
     * focalLength is in pixels. Items farther than maxDistance metres, or behind the camera, are
     * not visible.
     */
    void update(Location user, Matrix3 worldToScreen, float width, float height, float focalLength, double maxDistance) {
        Location.distanceBetween(user.getLatitude(), user.getLongitude(), latitude, longitude, distanceAndBearing);
        distance = distanceAndBearing[0];
        double bearing = Math.toRadians(distanceAndBearing[1]);
        position.set((float) (distance * Math.sin(bearing)),
                (float) (distance * Math.cos(bearing)),
                (float) (altitude - user.getAltitude()));
        position.transform(worldToScreen);

        float depth = -position.getPosZ();
        visible = distance <= maxDistance && depth > 0;
        if (!visible) {
            return;
        }
        screenX = width / 2f + position.getPosX() / depth * focalLength;
        screenY = height / 2f - position.getPosY() / depth * focalLength;
        visible = screenX + getDrawWidth() / 2f >= 0 && screenX - getDrawWidth() / 2f <= width;
    }

    /**
     * Size of what draw() paints, centred on the screen position.
     */
    public float getDrawWidth() {
        return 24f;
    }

    public float getDrawHeight() {
        return 24f;
    }

    public boolean contains(float x, float y) {
        return visible && Math.abs(x - screenX) <= getDrawWidth() / 2f && Math.abs(y - screenY) <= getDrawHeight() / 2f;
    }

    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(screenX, screenY, getDrawWidth() / 2f, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(name, screenX, screenY + getDrawHeight() / 2f + paint.getTextSize(), paint);
    }
}
