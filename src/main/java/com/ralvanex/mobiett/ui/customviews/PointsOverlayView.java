package com.ralvanex.mobiett.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview of the QR reader: a dot at each point where the reader found the
 * code's markers, so the user sees that the code was seen.
 */
public class PointsOverlayView extends View {

    private static final int POINT_COLOR = 0xFFFFEB3B;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private PointF[] points;

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(POINT_COLOR);
        radius = 5 * getResources().getDisplayMetrics().density;
    }

    /**
     * The points in this view's coordinates; null clears them.
     */
    public void setPoints(PointF[] points) {
        this.points = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null) {
            return;
        }
        for (PointF point : points) {
            if (point != null) {
                canvas.drawCircle(point.x, point.y, radius, paint);
            }
        }
    }
}
