/*
 * Retrofit endpoints for garbage types per city, city weather and photo recognition, each wrapped
 * in JsonGlobalResult.
 */
package com.dratetia.garbageclassification.api

import com.dratetia.garbageclassification.model.GarbageModel
import com.dratetia.garbageclassification.model.HomeServiceWeatherModel
import com.dratetia.garbageclassification.model.JsonGlobalResult
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface GarbageApi {
    @GET("garbage/types")
    fun getTypeEnum(): Call<JsonGlobalResult<GarbageModel>>

    /**
     * Retrofit leaves a null location out of the query, so only cityCode is sent.
     */
    @GET("garbage/weather")
    fun getWeather(@Query("cityCode") cityCode: String, @Query("location") location: String?): Call<JsonGlobalResult<HomeServiceWeatherModel>>

    /**
     * The names of the garbage recognised in the photo.
     */
    @Multipart
    @POST("garbage/recognize")
    fun recognize(@Part photo: MultipartBody.Part): Call<JsonGlobalResult<List<String>>>
}
