/*
 * Lazily builds one process-wide Picasso that downloads through an OkHttpClient using a TLS
 * context on the platform's default trust managers. On KitKat and older, the socket factory is
 * wrapped in TlsSocketFactory. Image load failures are only logged.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoProvider {

    private static Picasso picasso;

    /**
     * Runs only to fill the static field; the constructed object itself is discarded.
     */
    private PicassoProvider(Context context) {
        OkHttpClient client = new OkHttpClient();

        //https config, using the platform's default trust managers
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, null, new SecureRandom());

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                client.setSslSocketFactory(new TlsSocketFactory(sslContext));
            } else {
                client.setSslSocketFactory(sslContext.getSocketFactory());
            }

        } catch (final Exception e) {
            // If TLS setup throws, the client keeps its default socket factory and Picasso is
            // still built.
            e.printStackTrace();
        }

        picasso = new Picasso.Builder(context)
                .downloader(new OkHttpDownloader(client))
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                        Log.e("PICASSO", String.valueOf(e));
                    }
                })
                .build();
    }

    /**
     * The first context passed builds the instance; later contexts are ignored.
     */
    public static Picasso getPicasso(Context context) {
        if (picasso == null) {
            new PicassoProvider(context);
        }
        return picasso;
    }
}
