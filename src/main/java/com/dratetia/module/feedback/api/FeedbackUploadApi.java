package com.dratetia.module.feedback.api;

import com.dratetia.module.feedback.model.UploadResponse;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface FeedbackUploadApi {
    /**
     * The server keeps the picture and answers its id under data.temp.
     */
    @Multipart
    @POST("feedback/upload")
    Call<UploadResponse> uploadImage(@Query("type") int type, @Part("temp") RequestBody image);
}
