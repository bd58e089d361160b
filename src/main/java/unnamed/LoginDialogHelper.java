/*
 * Shows a non-cancelable login prompt when the user is not logged in, and routes its login button
 * to the phone-login or profile screen by pushing fragments onto both the FragmentManager and the
 * activity's shared backStack. The three public entry points differ only in the goBack and
 * twiceBack flags. showLoginIfNeeded goes back when the dialog is answered without navigating.
 * showLoginWithBack inspects the top fragment instead of the one beneath it and does not go back,
 * and showLogin does neither. If the inspected fragment is a login or profile screen, the login
 * button does not navigate.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.ralvanex.mobiett.R;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

public class LoginDialogHelper {
    public static void showLoginIfNeeded(Context context, FragmentManager manager) {
        if(!isLoggedIn(context)) {
            showLoginDialog(context, manager, true, false);
        }
    }

    // Login and profile screens, after which the dialog does not open the login flow again
    static boolean isExcludedScreen(String className) {
        return className.equals(PhoneForLoginFragment.class.getSimpleName())
                ||
                className.equals(SmsCodeForLoginFragment.class.getSimpleName())
                ||
                className.equals(ProfileFragment.class.getSimpleName())
                ||
                className.equals(ProfileFormFragment.class.getSimpleName())
                ;
    }

    public static void showLoginWithBack(Context context, FragmentManager manager) {
        if(!isLoggedIn(context)) {
            showLoginDialog(context, manager, false, true);
        }
    }

    public static void showLogin(Context context, FragmentManager manager) {
        if(!isLoggedIn(context)) {
            showLoginDialog(context, manager, false, false);
        }
    }

    /**
     * Every show method checks this first, so a logged-in user never sees the dialog.
     */
    public static boolean isLoggedIn(Context context) {
        return AppPreferences.isUserLoggedIn(context);
    }

    /**
     * True only when the user is logged in and the handicapped flag is also set.
     */
    public static boolean isLoggedInWithProfile(Context context) {
        return AppPreferences.isUserLoggedIn(context)
                && AppPreferences.isHandicapped(context);
    }

    private static void showLoginDialog(final Context context, final FragmentManager manager,
                                        final boolean goBack, final boolean twiceBack) {
        // A set debug flag suppresses exactly one dialog and is then cleared, so the next call
        // shows it.
        if (AppState.isDebugMode == true) {
            AppState.isDebugMode = false;
            return;
        }

        final boolean excluded;
        // Get last fragment
        if (!twiceBack) {
            // size()-2 is the fragment beneath the current one, so the stack must hold at least
            // two entries for this index to be valid.
            Fragment lastFragment = BaseDrawerActivity.backStack.get(BaseDrawerActivity.backStack.size() - 2);
            Log.e("MUE_LAST", lastFragment.getClass().getSimpleName());
            excluded = isExcludedScreen(lastFragment.getClass().getSimpleName());
        } else {
            // With twiceBack the top entry itself is inspected, so the stack must not be empty.
            Fragment lastFragment = BaseDrawerActivity.backStack.get(BaseDrawerActivity.backStack.size() - 1);
            Log.e("MUE_LAST", lastFragment.getClass().getSimpleName());
            excluded = isExcludedScreen(lastFragment.getClass().getSimpleName());
        }

        String message = context.getResources().getString(R.string.dialog_login_content);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.profileErrorAlertStyle);
        alertBuilder.setTitle(R.string.warning);
        alertBuilder.setMessage(message);
        // Only the two buttons can close the dialog, so one of the click handlers always runs.
        alertBuilder.setCancelable(false);


        String loginTxt = context.getString(R.string.login);
        String cancel = context.getString(R.string.cancel);

        alertBuilder.setPositiveButton(loginTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For an excluded screen the login button acts like cancel.
                if (!excluded) {
                    //Logged in
                    if (AppPreferences.isUserLoggedIn(context)) {
                        //Profile
                        ProfileFragment profileFragment = new ProfileFragment();
                        manager.beginTransaction().replace(R.id.new_fragment_frame, profileFragment, profileFragment.getClass().getSimpleName())
                                .addToBackStack(null)
                                .commit();
                        // The shared backStack is pushed alongside the FragmentManager back stack;
                        // later calls to this helper read its entries by index.
                        BaseDrawerActivity.backStack.push(profileFragment);
                    } else {
                        //Phone
                        AppState.isFirstLaunch = true;
                        PhoneForLoginFragment phoneForLoginFragment = new PhoneForLoginFragment();
                        manager.beginTransaction().replace(R.id.new_fragment_frame, phoneForLoginFragment, phoneForLoginFragment.getClass().getSimpleName())
                                .addToBackStack(null)
                                .commit();
                        BaseDrawerActivity.backStack.push(phoneForLoginFragment);
                    }
                } else {
                    if (goBack) BaseDrawerActivity.mainActivity.onBackPressed();
                }
                dialog.dismiss();
            }
        });
        alertBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (goBack) BaseDrawerActivity.mainActivity.onBackPressed();
                dialog.dismiss();
            }
        });
        alertBuilder.create().show();
    }

}
