package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralvanex.mobiett.ui.activities.ActivityMain;
import com.ralvanex.mobiett.ui.activities.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: runs the backend replacement on this machine, launches the app from
 * its launcher activity as Android does and goes on as a user who taps nothing, once as a first
 * run (the tutorial) and once as a returning user (the home screen). Prints each screen it reaches
 * and writes a PNG of it under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        System.out.println("Backend replacement at " + server.url());

        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, launchFromLauncher(null)).setup().get();
        show("First run", tutorial, null, "target/start-first-run.png");

        ActivityMain main = startApp();
        show("Returning user", main, currentFragment(main).getClass().getSimpleName(), "target/start-home.png");
    }

    private void show(String run, Activity activity, String fragment, String png) throws IOException {
        View root = activity.getWindow().getDecorView();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println(run + ": " + activity.getClass().getSimpleName() + (fragment != null ? " / " + fragment : ""));
        System.out.println("  on screen: " + visibleTexts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(png))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png);
    }
}
