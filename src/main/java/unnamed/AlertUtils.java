package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ralvanex.mobiett.R;

public class AlertUtils {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * Tells the user that the app needs Google Play services. "Install" opens its store page,
     * either button closes the activity, since it cannot go on without them.
     */
    public static void showPlayServicesDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.warning)
                .setMessage(R.string.play_services_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.play_services_dialog_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openPlayStore(activity, PLAY_SERVICES_PACKAGE);
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Shown when the user taps the announcement area of a stop or line that has no announcements.
     */
    public static void showEmptyAnnouncementDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.announcements)
                .setMessage(R.string.empty_announcement_dialog_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
