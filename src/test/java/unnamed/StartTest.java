package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.activities.ActivityMain;
import com.ralvanex.mobiett.ui.activities.SplashActivity;
import com.ralvanex.mobiett.ui.activities.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

    @Test
    public void returningUserRegistersTheDeviceAndReachesHome() {
        ActivityMain main = startApp();

        waitForScreen(main, MainFragment.class);
        assertNotNull("the device registered at the server", AppState.currentDevice);
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains(app.getString(R.string.layout_main_search)));
    }

    @Test
    public void firstRunOpensTheTutorial() {
        Intent next = launchFromLauncher(null);

        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheSplashAsksToCheckTheConnection() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.check_internet_connection),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
