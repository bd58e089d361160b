package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.ralvanex.mobiett.networking.MobiettOldApi;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Gives the screens the client of the app's main server (MobiettOldApi): Retrofit with Gson,
 * whose calls return Rx Observables. The client is built once per host and shared, so a holder is
 * cheap to create; a new host in AppConfig gets a new client.
 */
public class MobiettOldApiHolder {

    private static MobiettOldApi sharedApi;
    private static String sharedHost;

    private final MobiettOldApi api;

    public MobiettOldApiHolder(Context context) {
        api = getOrCreate(AppConfig.getHost());
    }

    private static synchronized MobiettOldApi getOrCreate(String host) {
        if (sharedApi == null || !host.equals(sharedHost)) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(host)
                    .setClient(new OkClient(new OkHttpClient()))
                    .setConverter(new GsonConverter(new Gson()))
                    .build();
            sharedApi = restAdapter.create(MobiettOldApi.class);
            sharedHost = host;
        }
        return sharedApi;
    }

    public MobiettOldApi getApi() {
        return api;
    }
}
