/*
 * Shows a warning dialog whose positive button opens this app's system settings page and closes
 * the activity. Its negative button either shows a toast or closes the activity. The instance is
 * created lazily on first request and reused.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ralvanex.mobiett.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class WarningDialogs {


    private static WarningDialogs instance;

    public static WarningDialogs getInstance() {
        if (instance == null)
            instance = new WarningDialogs();
        return instance;
    }

    /**
     * Pass -1 as toastMessage to close the activity when the user taps "got it"; any other value
     * is a string resource shown as a long toast.
     */
    public void showWarning(Activity activity, int toastMessage, String warningMessage) {
        new MaterialDialog.Builder(activity)
                .title(R.string.warning)
                .content(warningMessage)
                .positiveText(R.string.settings)
                .onPositive((dialog, which) -> openAppSettings(activity, dialog, which))
                .negativeText(R.string.got_it)
                .onNegative((dialog, which) -> onGotItClicked(toastMessage, activity, dialog, which))
                .show();
    }

    private static void openAppSettings(Activity activity, MaterialDialog dialog, DialogAction which) {
        // The package: URI selects this app's details page; FLAG_ACTIVITY_NEW_TASK starts it in
        // its own task before the activity finishes.
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
        activity.finish();
    }

    private static void onGotItClicked(int toastMessage, Activity activity, MaterialDialog dialog, DialogAction which) {
        if (toastMessage != -1) {
            Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show();
        } else {
            activity.finish();
        }
    }
}
