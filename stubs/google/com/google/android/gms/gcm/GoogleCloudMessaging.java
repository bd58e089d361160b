// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm). Made without a
// server: register() returns a registration token made once per install and set of sender ids,
// kept in the app's SharedPreferences file "com.google.android.gms.gcm".
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Context application;
    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context application) {
        this.application = application;
        preferences = application.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new GoogleCloudMessaging(application);
        }
        return instance;
    }

    /**
     * The library's register() blocks on a network call and throws IOException when it fails; this
     * one never goes to the network and never throws.
     */
    public synchronized String register(String... senderIds) throws IOException {
        String key = "token|" + Arrays.toString(senderIds);
        String token = preferences.getString(key, null);
        if (token == null) {
            byte[] random = new byte[105];
            new SecureRandom().nextBytes(random);
            token = "APA91b" + Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }
}
