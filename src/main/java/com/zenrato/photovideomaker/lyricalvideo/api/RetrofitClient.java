/*
 * Hands out one shared Retrofit instance that parses responses with Gson and sends requests to the
 * base URL taken from ApiSettings.
 */
package com.zenrato.photovideomaker.lyricalvideo.api;

import com.zenrato.photovideomaker.lyricalvideo.appconfig.ApiSettings;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofitInstance;

    /**
     * Computed once when the class loads, so later changes of the setting are not seen.
     */
    private static final String baseUrl = ApiSettings.getInstance().getBaseUrl();

    public static Retrofit getRetrofit() {

        // Every call builds an OkHttpClient with read, write and connect timeouts of 60 minutes
        // each. Only the client from the first call ends up in the cached Retrofit, and later
        // calls return that same instance.
        OkHttpClient.Builder client =
                new OkHttpClient.Builder();
        client.readTimeout(60, TimeUnit.MINUTES);
        client.writeTimeout(60, TimeUnit.MINUTES);
        client.connectTimeout(60, TimeUnit.MINUTES);


        OkHttpClient okHttpclient = client.build();

        if (retrofitInstance == null) {
            retrofitInstance =
                    new Retrofit.Builder()
                            .client(okHttpclient)
                            .baseUrl(baseUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
        }
        return retrofitInstance;
    }
}
