/*
 * Fetches the host table as a raw Gson JsonObject instead of a model class.
 */
package com.dratetia.garbageclassification.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;

public interface HostApi {
    /**
     * {"data":[{"host":..., "sslstrip":0|1, "ip":[...]}]}
     */
    @GET("dns/hosts")
    Call<JsonObject> getHost();
}
