package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.ralvanex.mobiett.networking.NewHow2GoApi;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Gives the trip planner its client (NewHow2GoApi): Retrofit with Gson and Rx Observables, on the
 * "/how2go" part of the host in AppConfig.
 */
public class How2GoClient {

    private final NewHow2GoApi api;

    public How2GoClient(Context context) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppConfig.getHost() + "/how2go")
                .setClient(new OkClient(new OkHttpClient()))
                .setConverter(new GsonConverter(new Gson()))
                .build();
        api = restAdapter.create(NewHow2GoApi.class);
    }

    public NewHow2GoApi getApi() {
        return api;
    }
}
