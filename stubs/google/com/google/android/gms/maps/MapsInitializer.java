// Stand-in for com.google.android.gms.maps.MapsInitializer (play-services-maps). The stand-in Maps
// classes need no initialisation, so this reports ConnectionResult.SUCCESS.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
