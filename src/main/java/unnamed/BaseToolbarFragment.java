/*
 * Provides a base for screens shown in a fragment container. Subclasses supply a layout id, and
 * onCreateView inflates it, wires an optional swipe-to-refresh view and any toolbars found by id,
 * then calls onInitView for subclass setup. Subclasses implementing OnRefreshListener get the pull
 * gesture, and are also refreshed by a token-update local broadcast received between onStart and
 * onStop. The title setters use views captured in onCreateView, so they work only after it runs
 * and only with the matching toolbar layout.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.Device;
import com.ralvanex.mobiett.ui.customviews.SwipeRefreshLayout;

public abstract class BaseToolbarFragment extends Fragment {

    protected final String tag = getClass().getSimpleName();
    protected ViewGroup rootView;
    protected Bundle args;
    protected SwipeRefreshLayout swipeRefreshLayout;

    MobiettOldApiHolder helper;
    Toolbar toolbar;
    Toolbar multipleToolbar;
    TextView titleView;
    TextView title1View;
    TextView title2View;
    TextView title3View;
    FragmentManager childFragmentManager;

    /**
     * Dereferences getActivity() directly, so this must only be called while attached; when
     * detached, getActivity() is null and the call throws instead of returning false.
     */
    public boolean isAlive() {
        return !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    public Device getDevice() {
        return AppState.currentDevice;
    }

    public MobiettOldApiHolder getHelper() {
        return helper;
    }

    /**
     * Hides the keyboard and logs the name, then replaces the content of new_fragment_frame,
     * tagging the entry with the fragment's simple class name and adding it to the back stack so
     * Back reverses it. The fragment is also pushed onto BaseDrawerActivity.backStack, so each
     * call adds one entry to each stack.
     */
    public void pushFragment(Fragment fragment, String name) {
        AppUtils.hideKeyboard(getActivity());
        AnalyticsLogger.logViewItem(name);
        getFragmentManager().beginTransaction().replace(R.id.new_fragment_frame, fragment, fragment.getClass().getSimpleName()).addToBackStack(null).commit();
        BaseDrawerActivity.backStack.push(fragment);
    }

    public void detachFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().detach(fragment).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing arguments bundle becomes an empty one, so subclasses can read args without a
        // null check.
        args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        helper = new MobiettOldApiHolder(getContext());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Ensures the saved state is never empty
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected void onInitView(Bundle savedInstanceState) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);

        // This lookup works only because rootView was just assigned; a layout without this id
        // yields null and skips the block.
        swipeRefreshLayout = (SwipeRefreshLayout) findRootViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColors(R.color.nav_color,
                    R.color.menu_setting_color);
            // Only subclasses implementing the listener can be pulled to refresh; for others the
            // layout stays but the gesture is disabled.
            if (this instanceof OnRefreshListener) {
                swipeRefreshLayout.setRefreshCallbacks((OnRefreshListener) this);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        }

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_iett);
        multipleToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_multiple);
        // A layout may hold one or both toolbars, and each one found gets a back arrow that calls
        // the activity's onBackPressed.
        if (multipleToolbar != null) {
            title1View = (TextView) findRootViewById(R.id.toolbar_title1);
            title2View = (TextView) findRootViewById(R.id.toolbar_title2);
            title3View = (TextView) findRootViewById(R.id.toolbar_title3);
            multipleToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            multipleToolbar.setNavigationOnClickListener((View view) -> onMultipleToolbarBack(view));
        }

        if (toolbar != null) {
            titleView = (TextView) findRootViewById(R.id.toolbar_title);
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener((View view) -> onToolbarBack(view));
        }
        // The hook runs last, so subclasses see rootView, the toolbars and the title views already
        // set.
        onInitView(savedInstanceState);
        return rootView;
    }

    private void onMultipleToolbarBack(View view) {
        getActivity().onBackPressed();
    }

    private void onToolbarBack(View v) {
        getActivity().onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        // The child manager is cached on attach and cleared in onDetach, so it is null outside the
        // attached period.
        childFragmentManager = getChildFragmentManager();
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        childFragmentManager = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same instanceof check guards registration here and unregistration in onStop, so a
        // receiver is only unregistered after it was registered.
        if (this instanceof OnRefreshListener) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                LocalBroadcastManager.getInstance(activity).registerReceiver(tokenUpdateReceiver, new IntentFilter("com.ralvanex.mobiettTOKEN_UPDATED"));
            }
        }
    }

    /**
     * A token broadcast calls onRefresh, the same path the pull gesture takes.
     */
    private final BroadcastReceiver tokenUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseToolbarFragment.this instanceof OnRefreshListener) {
                ((OnRefreshListener) BaseToolbarFragment.this).onRefresh();
            }
        }
    };

    /**
     * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException at
     * the caller's assignment. It needs rootView, so it is only valid after inflation.
     */
    protected final <T extends View> T findRootViewById(int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this instanceof OnRefreshListener) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(tokenUpdateReceiver);
            }
        }
        super.onPause();
    }

    /**
     * Needs a layout with the single toolbar, otherwise titleView is null.
     */
    public void setTitle(String str) {
        titleView.setTextColor(getContext().getResources().getColor(R.color.toolbar_title_color));
        titleView.setText(str);
    }

    /**
     * Needs at least three arguments and a layout with the multiple toolbar. titles[0] is always
     * shown, and a null second or third entry hides its view: setTitles("A", null, "C") shows A
     * and C with title2View gone.
     */
    public void setTitles(String... titles) {
        title1View.setText(titles[0]);
        if (titles[1] != null) {
            title2View.setVisibility(View.VISIBLE);
            title2View.setText(titles[1]);
        } else {
            title2View.setVisibility(View.GONE);
        }
        if (titles[2] != null) {
            title3View.setVisibility(View.VISIBLE);
            title3View.setText(titles[2]);
        } else
            title3View.setVisibility(View.GONE);
    }

    public void setStyledTitle(Spannable sb, float textSize) {
        // The size is in sp, so a value like 18f scales with the user's font setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        titleView.setText(sb);
    }

    /**
     * Prefers the single toolbar when both exist, and returns null when the layout has neither.
     */
    public Toolbar getActiveToolbar() {
        if (toolbar != null)
            return toolbar;
        else if (multipleToolbar != null)
            return multipleToolbar;
        else
            return null;
    }
}
