/*
 * Lazily created singleton that returns the host application's package name and derives a key by
 * passing ApiSettings' encoded key and ServerConfig's primary ciphertext to ApiSettings.decrypt.
 */
package com.zenrato.photovideomaker.lyricalvideo.appconfig;

import com.zenrato.photovideomaker.lyricalvideo.MyApplication;

public class AppInfo {

    private static AppInfo instance;

    public static AppInfo getInstance() {
        if (instance != null) return instance;
        return instance = new AppInfo();
    }

    public String getDecryptedKey() {
        return ApiSettings.getInstance().decrypt(ApiSettings.getInstance().getEncodedKey(), ServerConfig.getInstance().getEncryptedPrimary());
    }

    public String getPackageName() {
        return MyApplication.getInstance().getPackageName();
    }
}
