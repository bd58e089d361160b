package unnamed;

import android.content.Context;

import com.ralvanex.mobiett.networking.VideoUploadApi;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the client that uploads evaluation videos: Retrofit 2 on OkHttp 3 with Gson and RxJava 2,
 * on the host in AppConfig.
 */
public class VideoUploadClient {

    public VideoUploadApi getApi(Context context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.getHost() + "/")
                .client(new OkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(VideoUploadApi.class);
    }
}
