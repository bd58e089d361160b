/*
 * Dialog whose theme defaults to the context theme's dialogTheme attribute and whose work goes
 * through an AppCompatDelegate made by ActivityDelegate.create. getDelegate builds that delegate
 * on first call and every override reads it through there, so the constructors, onCreate and the
 * content methods share one instance. Key events pass through KeyEventDispatcher with
 * keyDispatcher as the way back into Dialog's own handling.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.R;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.KeyEventDispatcher;

/**
 * Dialog that routes content, view lookup, titles, stop and key events through an
 * AppCompatDelegate.
 */
public class ThemedDialog extends Dialog implements AppCompatCallback {

    private AppCompatDelegate delegate;

    public ThemedDialog(Context context) {
        this(context, 0);
    }

    public ThemedDialog(Context context, int themeResId) {
        // resolveThemeId must be static because no instance method may run before the super
        // constructor call.
        super(context, resolveThemeId(context, themeResId));

        final AppCompatDelegate delegate = getDelegate();
        // The delegate gets onCreate with null here and again in onCreate with the saved state.
        delegate.onCreate(null);
        delegate.isHandleNativeActionModesEnabled();
    }

    @Override
    @Nullable
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        // Returning null leaves starting the action mode to the delegate.
        return null;
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
    }


    /**
     * This constructor neither resolves a theme nor touches the delegate; getDelegate creates it
     * on first use.
     */
    protected ThemedDialog(Context context, boolean cancelable,
                           DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final AppCompatDelegate delegate = getDelegate();
        // installViewFactory goes before super.onCreate so the delegate's view factory is in place
        // before any layout is inflated.
        delegate.installViewFactory();
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }


    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Content is held by the delegate, so findViewById below also asks the delegate rather
        // than the platform window.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }


    @Override
    @Nullable
    public <T extends View> T findViewById(@IdRes int id) {
        return getDelegate().findViewById(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes to both the platform dialog and the delegate.
        super.setTitle(title);
        getDelegate().setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Resolved to a string because the delegate is given the title as text.
        getDelegate().setTitle(getContext().getString(titleId));
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return getDelegate().requestWindowFeature(featureId);
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void invalidateOptionsMenu() {
        getDelegate().onPostResume();
    }

    public AppCompatDelegate getDelegate() {
        // Created once; this dialog is passed both as the dialog and as its AppCompatCallback.
        if (delegate == null) {
            delegate = ActivityDelegate.create(this, this);
        }
        return delegate;
    }

    /**
     * Lets KeyEventDispatcher reach Dialog's own dispatchKeyEvent without re-entering this class's
     * override.
     */
    private final KeyEventDispatcher.Component keyDispatcher =
            new KeyEventDispatcher.Component() {
                @Override
                public boolean superDispatchKeyEvent(KeyEvent event) {
                    return ThemedDialog.this.superDispatchKeyEvent(event);
                }
            };


    private static int resolveThemeId(Context context, int themeId) {
        if (themeId == 0) {
            // If the provided themeId is 0, then retrieve the dialogTheme from the context's theme
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.dialogTheme, outValue, true);
            themeId = outValue.resourceId;
        }
        return themeId;
    }

    boolean superDispatchKeyEvent(KeyEvent event) {
        // Calls Dialog's dispatchKeyEvent directly, bypassing the override below, so keyDispatcher
        // does not loop back into it.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final View decor = getWindow().getDecorView();
        // Hands the event and the decor view to KeyEventDispatcher, which may end in keyDispatcher
        // and so in Dialog's default dispatch.
        return KeyEventDispatcher.dispatchKeyEvent(keyDispatcher, decor, this, event);
    }


}
