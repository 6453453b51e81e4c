/*
 * Gives the config server's base URL and the splash request's parameter names through one lazily
 * made instance. getBaseUrl reads the system property anew on each call, so setting it later still
 * takes effect.
 */
package com.zenrato.photovideomaker.lyricalvideo.appconfig;

import com.zenrato.photovideomaker.lyricalvideo.ads.UrlBuilder;

/**
 * Settings of the config server: its base URL and the names of the query parameters the splash
 * request carries. The key values stay hidden: this class holds no key, and decrypt hands its
 * value on as it is.
 */
public class ApiSettings {

    private static ApiSettings instance;

    /**
     * The instance is made on first use without locking; it holds no fields, so any instance
     * answers the same.
     */
    public static ApiSettings getInstance() {
        if (instance != null) return instance;
        return instance = new ApiSettings();
    }

    /**
     * The system property "api.base.url" when it is set, else the address UrlBuilder assembles.
     */
    public String getBaseUrl() {
        String url = System.getProperty("api.base.url");
        return url != null ? url : UrlBuilder.getInstance().buildUrl();
    }

    public String getKeyParam() {
        return "key";
    }

    public String getPackageParam() {
        return "package";
    }

    public String getEncodedKey() {
        return "";
    }

    public String getEncodedSecret() {
        return "";
    }

    public String decrypt(String secret, String value) {
        return value;
    }
}
