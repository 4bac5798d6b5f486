/*
 * Wraps two GarbageApi calls in LiveData that each call's callback fills. Both treat a
 * JsonGlobalResult with code 0 as success and post its data. The weather call posts only on
 * success and otherwise leaves the LiveData without a value. The photo call starts in the loading
 * state, then moves to success or a failure state.
 */
package com.dratetia.garbageclassification.ui.recognition.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dratetia.garbageclassification.api.GarbageApi
import com.dratetia.garbageclassification.model.HomeServiceWeatherModel
import com.dratetia.garbageclassification.model.JsonGlobalResult
import com.dratetia.garbageclassification.viewmodel2.LoadState
import com.dratetia.garbageclassification.viewmodel2.Resource
import com.dratetia.support.network.CacheManager
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Weather of a city and recognition of a photo, from the server.
 */
class SearchRepository {

    fun fetchWeather(cityCode: String, location: String?): LiveData<HomeServiceWeatherModel> {
        val data = MutableLiveData<HomeServiceWeatherModel>()
        CacheManager.get(GarbageApi::class.java).getWeather(cityCode, location)
            .enqueue(object : Callback<JsonGlobalResult<HomeServiceWeatherModel>> {
                override fun onResponse(call: Call<JsonGlobalResult<HomeServiceWeatherModel>>,
                                        response: Response<JsonGlobalResult<HomeServiceWeatherModel>>) {
                    val body = response.body()
                    // A failed HTTP response has a null body, so body?.code is null and nothing is
                    // posted; onFailure likewise posts nothing.
                    if (body?.code == 0) {
                        data.postValue(body.data)
                    }
                }

                override fun onFailure(call: Call<JsonGlobalResult<HomeServiceWeatherModel>>, t: Throwable) {
                }
            })
        return data
    }

    /**
     * Uploads the photo at the path and gets the names of the garbage on it.
     */
    fun search(url: String): LiveData<Resource<List<String>>> {
        // Observers see Loading at once, before the upload has begun.
        val data = MutableLiveData<Resource<List<String>>>(Resource.ofState(LoadState.Loading))
        val file = File(url)
        // The file is sent as the multipart form field "photo", with its own file name and the
        // image/jpeg type.
        val photo = MultipartBody.Part.createFormData("photo", file.name,
            RequestBody.create(MediaType.parse("image/jpeg"), file))
        CacheManager.get(GarbageApi::class.java).recognize(photo)
            .enqueue(object : Callback<JsonGlobalResult<List<String>>> {
                override fun onResponse(call: Call<JsonGlobalResult<List<String>>>, response: Response<JsonGlobalResult<List<String>>>) {
                    val body = response.body()
                    if (body?.code == 0) {
                        data.postValue(Resource.success(body.data))
                    } else {
                        // A response without a body, or with a nonzero code and no message, falls
                        // back to the fixed failure text.
                        data.postValue(Resource.ofState(LoadState.Failure(body?.message ?: "识别失败")))
                    }
                }

                override fun onFailure(call: Call<JsonGlobalResult<List<String>>>, t: Throwable) {
                    // Network or conversion errors keep the Throwable alongside its message for
                    // the observer.
                    data.postValue(Resource.ofState(LoadState.Failure(t.message, t)))
                }
            })
        return data
    }
}
