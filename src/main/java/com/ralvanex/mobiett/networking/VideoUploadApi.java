package com.ralvanex.mobiett.networking;

import com.ralvanex.mobiett.models.newmodels.evulation.EvaluationResponse;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The video upload of a journey evaluation (Retrofit 2, built by VideoUploadClient).
 */
public interface VideoUploadApi {

    @Multipart
    @POST("video/upload")
    Observable<EvaluationResponse> upload(@Query("guid") String guid, @Query("comment") String comment, @Part MultipartBody.Part video);
}
