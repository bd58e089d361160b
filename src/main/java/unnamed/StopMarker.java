package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A stop on the radar, drawn as its icon (a bubble with its name). index is the stop's place in
 * the list the radar was opened with.
 */
public class StopMarker extends MapItem {

    private final int index;
    private final Bitmap icon;

    public StopMarker(int index, String name, double latitude, double longitude, double altitude, int color, Bitmap icon) {
        super(name, latitude, longitude, altitude, color);
        this.index = index;
        this.icon = icon;
    }

    public int getIndex() {
        return index;
    }

    public Bitmap getIcon() {
        return icon;
    }

    @Override
    public float getDrawWidth() {
        return icon != null ? icon.getWidth() : super.getDrawWidth();
    }

    @Override
    public float getDrawHeight() {
        return icon != null ? icon.getHeight() : super.getDrawHeight();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (icon == null) {
            super.draw(canvas, paint);
            return;
        }
        canvas.drawBitmap(icon, getScreenX() - icon.getWidth() / 2f, getScreenY() - icon.getHeight() / 2f, paint);
    }

    /**
     * A white bubble with the stop's name in the given colour, for stops that come without an
     * icon of their own.
     */
    static Bitmap createIcon(Resources resources, String name, int color) {
        float density = resources.getDisplayMetrics().density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize(14 * density);
        float padding = 8 * density;
        String text = name != null ? name : "";
        int width = (int) Math.ceil(textPaint.measureText(text) + 2 * padding);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + 2 * padding);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, width, height), padding, padding, bubblePaint);
        canvas.drawText(text, padding, padding - metrics.ascent, textPaint);
        return bitmap;
    }
}
