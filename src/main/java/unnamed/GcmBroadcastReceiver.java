/*
 * Rewrites each received Intent into an explicit one aimed at GcmNotificationService in this app's
 * package, enqueues it as background work, and reports RESULT_OK to an ordered-broadcast sender.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GcmNotificationService.enqueueWork(context, (intent.setComponent(new ComponentName(context.getPackageName(), GcmNotificationService.class.getName()))));
        setResultCode(Activity.RESULT_OK);
    }
}
