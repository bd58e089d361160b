/*
 * A radar item drawn as its bitmap, sized by that bitmap and centred on its screen position.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A stop on the radar, drawn as its icon (a bubble with its name).
 */
public class StopMarker extends MapItem {

    private final Bitmap icon;

    public StopMarker(int index, String name, double latitude, double longitude, double altitude, int color, Bitmap icon) {
        super(name, latitude, longitude, altitude, color);
        this.icon = icon;
    }

    @Override
    public float getDrawWidth() {
        return icon.getWidth();
    }

    @Override
    public float getDrawHeight() {
        return icon.getHeight();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Subtracting half of each size centres the bitmap: a 40×20 icon at (100, 50) starts at
        // (80, 40).
        canvas.drawBitmap(icon, getScreenX() - icon.getWidth() / 2f, getScreenY() - icon.getHeight() / 2f, paint);
    }
}
