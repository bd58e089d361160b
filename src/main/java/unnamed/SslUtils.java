/*
 * Static helpers that produce TLS socket factories, a hostname verifier and an OkHttp interceptor.
 * createDefaultSocketFactory relies on platform trust. createSocketFactory loads a BKS trust store
 * from a raw resource with a password and trusts only its certificates, wrapping the factory in
 * TlsSocketFactory on KitKat and older. Setup failures in both factories are rethrown as
 * RuntimeException. The interceptor compares each peer certificate's pin with a fixed list before
 * the request proceeds.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.squareup.okhttp.CertificatePinner;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class SslUtils {
    private SslUtils() {}

    /**
     * Creates an SSLSocketFactory using the platform's default trust managers
     */
    public static SSLSocketFactory createDefaultSocketFactory() {
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arrays select the default key managers and trust managers.
            sslContext.init(null, null, new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public static SSLSocketFactory createSocketFactory(Context context, int resourceId, String password) {
        InputStream trustStore = null;
        try
        {
            KeyStore localTrustStore = KeyStore.getInstance("BKS");
            trustStore = context.getResources().openRawResource(resourceId);
            // A null password throws NullPointerException here, which is rethrown as
            // RuntimeException.
            localTrustStore.load(trustStore, password.toCharArray());

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(localTrustStore);

            // TLS context backed by the bundled trust store
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Only certificates in this store are trusted, and the platform CA store is not
            // consulted; a null random selects the default SecureRandom.
            sslContext.init(null, tmf.getTrustManagers(), null);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                return new TlsSocketFactory(sslContext);
            else
                return sslContext.getSocketFactory();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            // The stream is closed on success and on failure; an error while closing is only
            // printed.
            if (trustStore != null)
            {
                try
                {
                    trustStore.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static HostnameVerifier getDefaultHostnameVerifier() {
        // Returns the JVM-wide default held by HttpsURLConnection.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public static Interceptor createPinningInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                List<String> pinnedHashes = Arrays.asList(
                        "sha1/9UGnij5E4X8HE7nQLjENBoBoQgQ=",
                        "http/1.1"
                );
                // Every certificate in the peer chain must appear in the list; one unlisted pin
                // fails the whole call before the request is sent.
                for (Certificate peerCert : chain.connection().handshake().peerCertificates())
                {
                    // Compared as whole strings, in the form CertificatePinner.pin returns.
                    String pinned = CertificatePinner.pin(peerCert);
                    if (!pinnedHashes.contains(pinned))
                    {
                        throw new IOException("Blacklisted peer certificate: " + pinned);
                    }
                }
                return chain.proceed(chain.request());
            }
        };
    }
}
