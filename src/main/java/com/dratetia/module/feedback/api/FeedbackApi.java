/*
 * Retrofit declarations for the feedback service: unread status, issue categories, a form-encoded
 * submit and paged records. Each method returns a Call for the caller to execute or enqueue, and
 * the paths resolve against the Retrofit base url.
 */
package com.dratetia.module.feedback.api;

import com.dratetia.module.feedback.model.ApiResponse;
import com.dratetia.module.feedback.model.FeedbackListResponse;
import com.dratetia.module.feedback.model.IssueCategory;
import com.dratetia.module.feedback.model.SubmitResponse;
import com.dratetia.module.feedback.model.UnreadResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FeedbackApi {
    @GET("feedback/unread")
    Call<UnreadResponse> getUnreadStatus();

    @GET("feedback/categories")
    Call<ApiResponse<IssueCategory>> getIssueCategories();

    /**
     * Sends each argument as a url-encoded form field; Retrofit leaves out fields whose value is
     * null.
     */
    @FormUrlEncoded
    @POST("feedback/submit")
    Call<SubmitResponse> submitFeedback(@Field("carNumber") String carNumber, @Field("category") String category,
                                        @Field("subCategory") String subCategory, @Field("subCategory3") String subCategory3,
                                        @Field("content") String content, @Field("phone") String phone,
                                        @Field("pictures") String pictures, @Field("extraData") String extraData);

    /**
     * Page and size go out as query strings, for example ?page=2&pageSize=20.
     */
    @GET("feedback/records")
    Call<FeedbackListResponse> getRecords(@Query("page") String page, @Query("pageSize") String pageSize);
}
