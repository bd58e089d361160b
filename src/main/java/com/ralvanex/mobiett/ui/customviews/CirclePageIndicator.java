/*
 * Until setViewPager is called, getPageCount returns 0, so the view measures to its padding alone
 * and draws nothing. After that, the page listener keeps currentPage in step and redraws, while
 * adapterObserver remeasures and redraws when the adapter's page count changes. onMeasure and
 * onDraw share the density-scaled radius and gap, so the measured width and the drawn row of dots
 * match.
 */
package com.ralvanex.mobiett.ui.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, the dot of the shown page filled. It follows the pager's
 * page changes and the number of pages of the adapter the pager has when it is attached.
 */
public class CirclePageIndicator extends View {

    private static final int SELECTED_COLOR = 0xFF555555;
    private static final int UNSELECTED_COLOR = 0xFFC4C4C4;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private ViewPager viewPager;
    private int currentPage;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Dots are 4dp in radius with 8dp between them; at density 2 that is 8px and 16px.
        radius = 4 * density;
        gap = 8 * density;
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(SELECTED_COLOR);
        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setColor(UNSELECTED_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        currentPage = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        // The pager must already have its adapter here, since getAdapter() is used without a null
        // check.
        pager.getAdapter().registerDataSetObserver(adapterObserver);
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Math.max keeps a count of 0 from giving a negative gap. Example at density 2 with no
        // padding: 3 pages give 3*16 + 2*16 = 80px wide and 16px tall.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float contentWidth = count * 2 * radius + (count - 1) * gap;
        // Centres the row in the padded area: a 100px-wide view with 80px of dots gives left = 10.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Each dot is one diameter plus one gap after the last; with left 10, radius 8 and gap
            // 16, dot 2 sits at 10 + 8 + 2*32 = 82.
            float centerX = left + radius + i * (2 * radius + gap);
            canvas.drawCircle(centerX, centerY, radius, i == currentPage ? selectedPaint : unselectedPaint);
        }
    }
}
