package com.ralvanex.mobiett.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scene of the second tutorial page: a bus on a road that follows the pager's scroll. The
 * scroll position (-1 to 1, 0 = page centred) places the bus: at 0 it stands in the middle, at -1
 * or 1 it has just left the view on that side. Moving forward the bus faces right, moving back
 * it faces left.
 */
public class TutorialAnimation extends View {

    private static final int ROAD_COLOR = 0xFF6D6D6D;
    private static final int LINE_COLOR = 0xFFFFFFFF;
    private static final int BODY_COLOR = 0xFFD32F2F;
    private static final int WINDOW_COLOR = 0xFFBBDEFB;
    private static final int WHEEL_COLOR = 0xFF212121;

    private final Paint roadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint windowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private float position;
    private boolean facingLeft;

    public TutorialAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        roadPaint.setColor(ROAD_COLOR);
        linePaint.setColor(LINE_COLOR);
        bodyPaint.setColor(BODY_COLOR);
        windowPaint.setColor(WINDOW_COLOR);
        wheelPaint.setColor(WHEEL_COLOR);
    }

    public void moveForward(float percent) {
        move(percent, false);
    }

    public void moveBackward(float percent) {
        move(percent, true);
    }

    private void move(float percent, boolean left) {
        position = Math.max(-1f, Math.min(1f, percent));
        facingLeft = left;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }

        // The road fills the lower quarter, with a dashed middle line.
        float roadTop = height * 0.75f;
        canvas.drawRect(0, roadTop, width, height, roadPaint);
        float lineY = roadTop + (height - roadTop) / 2f;
        float lineHeight = Math.max(2f, (height - roadTop) / 12f);
        float dash = width / 16f;
        for (float x = 0; x < width; x += 2 * dash) {
            canvas.drawRect(x, lineY - lineHeight / 2f, x + dash, lineY + lineHeight / 2f, linePaint);
        }

        // The bus, half the view wide, stands on the road.
        float busWidth = width * 0.5f;
        float busHeight = Math.min(busWidth * 0.45f, roadTop * 0.9f);
        float centerX = width / 2f + position * (width + busWidth) / 2f;
        float left = centerX - busWidth / 2f;
        float wheelRadius = busHeight * 0.14f;
        float bottom = roadTop + wheelRadius;
        float top = bottom - busHeight;
        float corner = busHeight * 0.12f;
        rect.set(left, top, left + busWidth, bottom - wheelRadius * 0.5f);
        canvas.drawRoundRect(rect, corner, corner, bodyPaint);

        // Side windows along the top, and a tall windscreen at the front.
        float windowTop = top + busHeight * 0.12f;
        float windowBottom = top + busHeight * 0.5f;
        float margin = busWidth * 0.04f;
        float frontWidth = busWidth * 0.12f;
        float sideStart = facingLeft ? left + frontWidth + 2 * margin : left + margin;
        float sideEnd = facingLeft ? left + busWidth - margin : left + busWidth - frontWidth - 2 * margin;
        float windowWidth = (sideEnd - sideStart - 3 * margin) / 4f;
        for (int i = 0; i < 4; i++) {
            float x = sideStart + i * (windowWidth + margin);
            canvas.drawRect(x, windowTop, x + windowWidth, windowBottom, windowPaint);
        }
        float frontLeft = facingLeft ? left + margin : left + busWidth - frontWidth - margin;
        canvas.drawRect(frontLeft, windowTop, frontLeft + frontWidth, top + busHeight * 0.7f, windowPaint);

        canvas.drawCircle(left + busWidth * 0.22f, bottom - wheelRadius, wheelRadius, wheelPaint);
        canvas.drawCircle(left + busWidth * 0.78f, bottom - wheelRadius, wheelRadius, wheelPaint);
    }
}
