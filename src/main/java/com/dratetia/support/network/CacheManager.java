/*
 * Builds one Retrofit lazily on the first get and reuses it for every service; its OkHttp client
 * shares a 10 MiB disk cache in the http folder of the app cache dir, which clearCache empties.
 */
package com.dratetia.support.network;

import com.dratetia.garbageclassification.app.CustomApplication;
import com.dratetia.garbageclassification.json.DoubleAdapter;
import com.dratetia.garbageclassification.json.FloatAdapter;
import com.dratetia.garbageclassification.json.IntAdapter;
import com.dratetia.garbageclassification.json.LongAdapter;
import com.dratetia.support.config.CLProperties;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit over an OkHttp client with an HTTP response cache; the base URL is the
 * api_base_url setting of CLProperties, read at first use. Its Gson reads a blank or "null" number
 * as 0. Callbacks run on the main thread.
 */
public class CacheManager {
    /**
     * 10 MiB upper bound for the disk cache; OkHttp evicts older entries past it.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static Cache cache;
    private static Retrofit retrofit;

    /**
     * Synchronized so two threads cannot build two Retrofit instances; every service interface
     * after the first reuses the same client and base URL.
     */
    public static synchronized <T> T get(Class<T> service) {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder().cache(getCache()).build();
            // Registers each adapter for both the primitive and the boxed type, since Gson looks
            // adapters up per exact type.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(int.class, new IntAdapter()).registerTypeAdapter(Integer.class, new IntAdapter())
                    .registerTypeAdapter(long.class, new LongAdapter()).registerTypeAdapter(Long.class, new LongAdapter())
                    .registerTypeAdapter(float.class, new FloatAdapter()).registerTypeAdapter(Float.class, new FloatAdapter())
                    .registerTypeAdapter(double.class, new DoubleAdapter()).registerTypeAdapter(Double.class, new DoubleAdapter())
                    .create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(CLProperties.getTSSProperty().getProperty("api_base_url"))
                    .client(client)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit.create(service);
    }

    public static synchronized void clearCache() {
        try {
            getCache().evictAll();
        } catch (IOException ignore) {
        }
    }

    private static Cache getCache() {
        if (cache == null) {
            // Created on first use, from get or clearCache, so clearing before any request still
            // creates the cache object.
            cache = new Cache(new File(CustomApplication.appContext.getCacheDir(), "http"), CACHE_SIZE);
        }
        return cache;
    }
}
