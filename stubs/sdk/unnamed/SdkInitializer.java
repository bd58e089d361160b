// Stand-in for the start-up call of the unidentified third-party SDK that MobiettApplication sets
// up. The SDK is not known and nothing in the app uses it after start-up, so there is nothing to
// start: initialize does no work.
package unnamed;

import android.app.Application;

public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void initialize(Application app) {
    }
}
