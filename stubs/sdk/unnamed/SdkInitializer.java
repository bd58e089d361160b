// Stand-in for the start-up call of the unidentified third-party SDK that MobiettApplication sets
// up. It does no network work; it records the application and the configuration built before it
// (ClientConfig.getCurrent()), which getApplication() and getConfig() return.
package unnamed;

import android.app.Application;

public final class SdkInitializer {

    private static Application application;
    private static ClientConfig config;

    private SdkInitializer() {
    }

    public static synchronized void initialize(Application app) {
        if (app == null) {
            throw new IllegalArgumentException("application must not be null");
        }
        application = app;
        config = ClientConfig.getCurrent();
    }

    public static synchronized boolean isInitialized() {
        return application != null;
    }

    public static synchronized Application getApplication() {
        return application;
    }

    public static synchronized ClientConfig getConfig() {
        return config;
    }
}
