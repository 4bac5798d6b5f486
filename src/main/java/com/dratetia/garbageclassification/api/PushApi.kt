/*
 * Retrofit form posts that send a device's push settings and location to the server.
 */
package com.dratetia.garbageclassification.api

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PushApi {
    /**
     * The hours, flags and enable values go as integers; Retrofit leaves out a null extra.
     */
    @FormUrlEncoded
    @POST("push/settings")
    fun updateUserSettings(
        @Field("push_type") pushType: Int,
        @Field("token") token: String,
        @Field("start_hour") startHour: Int,
        @Field("end_hour") endHour: Int,
        @Field("flags") flags: Int,
        @Field("enable") enable: Int,
        @Field("extra") extra: String?,
        @Field("city") city: String
    ): Call<JsonObject>

    /**
     * The token ties the reported location to the same device as in updateUserSettings.
     */
    @FormUrlEncoded
    @POST("push/location")
    fun updateLocation(
        @Field("token") token: String,
        @Field("provider") provider: String,
        @Field("address") address: String
    ): Call<JsonObject>
}
