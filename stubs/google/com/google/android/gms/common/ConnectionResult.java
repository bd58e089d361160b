// Stand-in for com.google.android.gms.common.ConnectionResult (play-services-basement): the outcome
// of a connection to Google Play services. Only the members the app uses; the stand-in connection
// never fails, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
