package com.dratetia.support.network;

import com.dratetia.garbageclassification.app.CustomApplication;
import com.dratetia.support.config.CLProperties;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit over an OkHttp client with an HTTP response cache; the base URL is the
 * api_base_url setting of CLProperties, read at first use. Callbacks run on the main thread.
 */
public class CacheManager {
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static Cache cache;
    private static Retrofit retrofit;

    public static synchronized <T> T get(Class<T> service) {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder().cache(getCache()).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(CLProperties.getTSSProperty().getProperty("api_base_url"))
                    .client(client)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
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
            cache = new Cache(new File(CustomApplication.appContext.getCacheDir(), "http"), CACHE_SIZE);
        }
        return cache;
    }
}
