package com.ralvanex.mobiett.networking;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;
import com.google.gson.JsonObject;

/**
 * Retrofit 1 endpoint that posts a JsonObject body as the MLE notification.
 */
public interface BleshApi {

    @POST("/MLENotification")
    public Observable<JsonObject> putMLENotification(@Body JsonObject notification);
}
