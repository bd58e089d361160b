package unnamed;

/**
 * The one setting that says where the app's servers are. Every REST client and
 * AppUtils.applyServerHost read it when they are used, so a test can point the app at its own
 * server by assigning PROD_HOST before the first screen starts.
 */
public class AppConfig {

    /**
     * Image and link URLs from the server carry this placeholder where the host belongs.
     */
    public static final String HOST_PLACEHOLDER = "{host}";

    public static String PROD_HOST = "http://localhost:8780";

    public static String TEST_HOST = "http://localhost:8780";

    /**
     * When true, TEST_HOST is used instead of PROD_HOST.
     */
    public static boolean USE_TEST_HOST = false;

    /**
     * The host chosen by USE_TEST_HOST, without a trailing slash.
     */
    public static String getHost() {
        return USE_TEST_HOST ? TEST_HOST : PROD_HOST;
    }
}
