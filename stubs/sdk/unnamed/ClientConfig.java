// Stand-in for the configuration object of the unidentified third-party SDK that MobiettApplication
// sets up (ClientConfig.Builder().setPackageName(..).setApiKey(..).build(), then
// SdkInitializer.initialize(app)). The SDK itself is not known, so this only keeps the settings.
package unnamed;

public final class ClientConfig {

    private final String packageName;
    private final String apiKey;

    private ClientConfig(String packageName, String apiKey) {
        this.packageName = packageName;
        this.apiKey = apiKey;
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
            return new ClientConfig(packageName, apiKey);
        }
    }
}
