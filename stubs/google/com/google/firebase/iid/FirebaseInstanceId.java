// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid). Made without a server:
// the instance id and each token (one per sender and scope) are random strings made once and kept
// in the app's SharedPreferences file "com.google.android.gms.appid" (the file the library uses),
// so they stay the same for the life of the install. Like the library's default FirebaseApp, it
// finds the application itself (through ActivityThread.currentApplication()). As in the library,
// getToken blocks and so refuses the main thread (IOException "MAIN_THREAD").
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.android.gms.appid";
    private static FirebaseInstanceId instance;

    private final Context application;
    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context application) {
        this.application = application;
        preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Context application = currentApplication();
        if (application == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        if (instance == null || instance.application != application) {
            instance = new FirebaseInstanceId(application);
        }
        return instance;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public synchronized String getId() {
        String id = preferences.getString("|S|id", null);
        if (id == null) {
            id = randomString(8);
            preferences.edit().putString("|S|id", id).commit();
        }
        return id;
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        String key = "|T|" + authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = getId() + ":APA91b" + randomString(96);
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }

    private static String randomString(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
