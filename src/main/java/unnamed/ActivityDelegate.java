/*
 * Declares an abstract delegate API for views, content, the support action bar, action modes,
 * themes, window features and lifecycle hooks, plus two process-wide static settings. The three
 * create factories do not build subclasses of this class; each forwards to
 * AppCompatDelegate.create and returns that library's delegate. The default night mode is checked
 * and kept in a static field here, while the vector-resources flag lives in
 * VectorEnabledTintResources.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.VectorEnabledTintResources;

public abstract class ActivityDelegate {

    static final String TAG = "AppCompatDelegate";

    /**
     * These night-mode values are the only ones setDefaultNightMode accepts. They range from -1
     * to 2.
     */
    public static final int MODE_NIGHT_YES = 1;

    public static final int MODE_NIGHT_NO = 2;

    public static final int MODE_NIGHT_FOLLOW_SYSTEM = 0;

    public static final int MODE_NIGHT_UNSPECIFIED = -1;
    /**
     * This value is outside the accepted range, so setDefaultNightMode rejects it.
     */
    static final int USE_DEFAULT_NIGHT_MODE = -100;
    public static final int FEATURE_SUPPORT_ACTION_BAR = 108;
    public static final int FEATURE_SUPPORT_ACTION_BAR_OVERLAY = 109;
    public static final int FEATURE_ACTION_MODE_OVERLAY = 10;
    /**
     * Process-wide default that starts at MODE_NIGHT_UNSPECIFIED and changes only through
     * setDefaultNightMode; nothing shown here hands it to AppCompatDelegate or to the factories.
     */
    private static int sDefaultNightMode = MODE_NIGHT_UNSPECIFIED;

    /**
     * Activity overload: the activity serves as the Context and supplies its own Window, and the
     * library's three-argument factory does the rest.
     */
    public static AppCompatDelegate create(Activity activity, AppCompatCallback callback) {
        return AppCompatDelegate.create(activity, activity.getWindow(), callback);
    }

    /**
     * Dialog overload: uses the dialog's own context and window, so the delegate is themed by the
     * dialog's context rather than by an activity.
     */
    public static AppCompatDelegate create(Dialog dialog, AppCompatCallback callback) {
        return AppCompatDelegate.create(dialog.getContext(), dialog.getWindow(), callback);
    }

    /**
     * Adds nothing to the library call and returns its result unchanged.
     */
    public static AppCompatDelegate create(Context context, Window window, AppCompatCallback callback) {
        return AppCompatDelegate.create(context, window, callback);
    }

    /**
     * Package-private, so only classes in this package can subclass; the factories above never
     * call it.
     */
    ActivityDelegate() {
    }

    @Nullable
    public abstract <T extends View> T findViewById(@IdRes int id);

    public abstract View createView(@Nullable View view, String str, @NonNull Context context, @NonNull AttributeSet attributeSet);

    public abstract void setContentView(View view);

    public abstract void setContentView(View view, ViewGroup.LayoutParams layoutParams);

    public abstract void addContentView(View view, ViewGroup.LayoutParams layoutParams);

    public abstract void setTitle(@Nullable CharSequence charSequence);

    public abstract void setSupportActionBar(@Nullable Toolbar toolbar);

    @Nullable
    public abstract ActionBar getSupportActionBar();

    public abstract MenuInflater getMenuInflater();

    @Nullable
    public abstract ActionBarDrawerToggle.Delegate getDrawerToggleDelegate();

    public abstract void setHandleNativeActionModesEnabled(boolean enabled);

    public abstract boolean isHandleNativeActionModesEnabled();

    @Nullable
    public abstract ActionMode startSupportActionMode(@NonNull ActionMode.Callback actionModeCallback);

    public abstract void setTheme(@StyleRes int themeResId);

    /**
     * Hooks named after Activity callbacks; this class neither calls them nor enforces an order,
     * so the subclass and its caller own that sequence.
     */
    public abstract void onCreate(Bundle bundle);

    public abstract void onPostCreate(Bundle bundle);

    public abstract void onConfigurationChanged(Configuration configuration);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onPostResume();

    public abstract void onPause();

    public abstract void onSaveInstanceState(Bundle bundle);

    public abstract void onDestroy();

    public abstract boolean requestWindowFeature(int featureId);

    public abstract boolean hasWindowFeature(int featureId);

    public abstract void onPanelClosed(int featureId);

    public abstract boolean applyDayNight();

    public abstract void invalidateOptionsMenu();

    /**
     * Any value outside the four MODE_NIGHT_ constants, for example 3, is only logged at debug
     * level and the stored default keeps its previous value; no exception reaches the caller.
     */
    public static void setDefaultNightMode(int mode) {
        switch (mode) {
            case MODE_NIGHT_UNSPECIFIED:
            case MODE_NIGHT_FOLLOW_SYSTEM:
            case MODE_NIGHT_YES:
            case MODE_NIGHT_NO:
                sDefaultNightMode = mode;
                return;
            default:
                Log.d(TAG, "setDefaultNightMode() called with an unknown mode");
                return;
        }
    }

    /**
     * Returns the last accepted mode, or MODE_NIGHT_UNSPECIFIED (-1) if none was ever accepted.
     */
    public static int getDefaultNightMode() {
        return sDefaultNightMode;
    }

    public static void setVectorSupportEnabled(boolean enabled) {
        // The flag is kept in VectorEnabledTintResources, not in this class.
        VectorEnabledTintResources.setCompatVectorFromResourcesEnabled(enabled);
    }

    /**
     * Reads back, from the same VectorEnabledTintResources state, the flag written by
     * setVectorSupportEnabled.
     */
    public static boolean isVectorSupportEnabled() {
        return VectorEnabledTintResources.isCompatVectorFromResourcesEnabled();
    }

    /**
     * Source-retention marker restricted to the library group: it is dropped at compile time and
     * serves only lint checks on who may use annotated code.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Retention(RetentionPolicy.SOURCE)
    public @interface LibraryGroupAnnotation {
    }
}
