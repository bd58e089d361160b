package com.ralvanex.mobiett.networking;

import retrofit.http.Body;
import retrofit.http.POST;

import unnamed.ApiCall;
import unnamed.ApiResponse;

/**
 * Retrofit 1 endpoint that posts an ApiResponse body as the MLE notification.
 */
public interface BleshApi {

    @POST("/MLENotification")
    public ApiCall<ApiResponse> putMLENotification(@Body ApiResponse mlE);
}
