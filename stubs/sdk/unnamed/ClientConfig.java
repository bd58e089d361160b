// Stand-in for the configuration object of the unidentified third-party SDK that MobiettApplication
// sets up (ClientConfig.Builder().setPackageName(..).setApiKey(..).build(), then
// SdkInitializer.initialize(app)). The SDK itself is not known, so this only keeps the settings:
// build() makes the configuration the SDK's current one, which SdkInitializer takes up.
package unnamed;

public final class ClientConfig {

    private static ClientConfig current;

    private final String packageName;
    private final String apiKey;

    private ClientConfig(String packageName, String apiKey) {
        this.packageName = packageName;
        this.apiKey = apiKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * The configuration built last, or null.
     */
    public static synchronized ClientConfig getCurrent() {
        return current;
    }

    public static final class Builder {

        private String packageName;
        private String apiKey;

        public Builder() {
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public ClientConfig build() {
            ClientConfig config = new ClientConfig(packageName, apiKey);
            synchronized (ClientConfig.class) {
                current = config;
            }
            return config;
        }
    }
}
