package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A source of radar items on a server: it builds the request for a position and turns the answer
 * into items. Runs on the radar's download thread.
 */
public abstract class StopsProvider {

    private static final String TAG = "StopsProvider";

    /**
     * The request for the items around a position; radius in kilometres, locale as a language
     * code.
     */
    public abstract String createRequestUrl(double lat, double lon, double alt, float radius, String locale);

    /**
     * Turns the server's answer into items.
     */
    protected abstract List<MapItem> parse(String body);

    /**
     * Downloads the url and returns its items; when the download or the answer fails the list is
     * empty. The list may be changed by the caller.
     */
    public List<MapItem> getMarkers(String url) {
        List<MapItem> markers = new ArrayList<>();
        try {
            markers.addAll(parse(download(url)));
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Could not load markers from " + url, e);
        }
        return markers;
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
