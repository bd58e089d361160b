// Stand-in for com.google.maps.android.PolyUtil (android-maps-utils): decode() implements Google's
// encoded polyline algorithm (each value is a zig-zag signed delta of 1e-5 degrees, written in
// 5-bit chunks + 63, with 0x20 marking that more chunks follow; latitude then longitude).
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolyUtil {

    private PolyUtil() {
    }

    public static List<LatLng> decode(final String encodedPath) {
        int length = encodedPath.length();
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        int latitude = 0;
        int longitude = 0;
        while (index < length) {
            int[] value = new int[1];
            index = readValue(encodedPath, index, value);
            latitude += value[0];
            index = readValue(encodedPath, index, value);
            longitude += value[0];
            path.add(new LatLng(latitude * 1e-5, longitude * 1e-5));
        }
        return path;
    }

    /**
     * Reads one signed value starting at index into out[0] and returns the index after it.
     */
    private static int readValue(String encoded, int index, int[] out) {
        int result = 0;
        int shift = 0;
        int chunk;
        do {
            chunk = encoded.charAt(index++) - 63;
            result |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        // Zig-zag: the lowest bit carries the sign.
        out[0] = (result & 1) != 0 ? ~(result >>> 1) : (result >>> 1);
        return index;
    }
}
