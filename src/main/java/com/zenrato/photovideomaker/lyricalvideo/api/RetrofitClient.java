package com.zenrato.photovideomaker.lyricalvideo.api;

import com.zenrato.photovideomaker.lyricalvideo.ads.UrlBuilder;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

/**
 * Holds one shared Retrofit instance.
 */
public class RetrofitClient {

    private static Retrofit retrofitInstance;

    /**
     * Computed once when the class loads, so later changes in UrlBuilder are not seen.
     */
    private static final String baseUrl = UrlBuilder.getInstance().buildUrl();

    public static Retrofit getRetrofit() {

        OkHttpClient.Builder client =
                new OkHttpClient.Builder();
        client.G(60, TimeUnit.MINUTES);
        client.H(60, TimeUnit.MINUTES);
        client.b(60, TimeUnit.MINUTES);


        OkHttpClient okHttpclient = client.build();

        // Only the OkHttpClient built on the first call is kept. Later calls build a client but
        // return the cached instance.
        if (retrofitInstance == null) {
            retrofitInstance =
                    new Retrofit.Builder()
                            .client(okHttpclient)
                            .baseUrl(baseUrl)
                            .addConverterFactory(retrofit2.c.a.a.a())
                            .build();
        }
        return retrofitInstance;
    }
}
