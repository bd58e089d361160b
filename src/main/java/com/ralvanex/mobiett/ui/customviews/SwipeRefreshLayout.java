package com.ralvanex.mobiett.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the app's lists, with the app's way of setting its spinner
 * colours and its refresh callback.
 */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The spinner turns through the two colours, given as colour resource ids.
     */
    public void setColors(int firstColorRes, int secondColorRes) {
        setColorSchemeResources(firstColorRes, secondColorRes);
    }

    /**
     * The listener's onRefresh runs when the user pulls the list down.
     */
    public void setRefreshCallbacks(OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }
}
