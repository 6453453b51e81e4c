/*
 * Holds fixed URL fragments, a data path and two Base64 ciphertexts behind a lazily created
 * singleton, plus a static AES helper. decryptAes Base64-decodes both the key and the ciphertext,
 * then runs a Cipher obtained with the bare "AES" transformation, so mode and padding are the
 * provider's defaults. getDecryptedKey hands the secondary ciphertext and ApiSettings' encoded
 * secret to ApiSettings.decrypt. The getters return the stored fragments unchanged.
 */
package com.zenrato.photovideomaker.lyricalvideo.appconfig;

import com.zenrato.photovideomaker.lyricalvideo.adconfig.AppConfig;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ServerConfig {
    private static String pathSeparator = "/";
    private static ServerConfig instance;
    public static AppConfig helper;
    private String domainSuffix = ".example/";
    private String extraTag = "statusapp";
    private String queryStart = "?";
    private String queryAssign = "=";
    private String baseUrl = "https://www.";
    private String initialDataFile = "initialDataV4.0";
    private String queryJoin = "&";
    private String appDataDir = "appsdata/zenraTo";
    private String encryptedPrimary = "rSyyWWpETJSjOaEGbJ+1CA==";
    private String encryptedSecondary = "rR60+MW/fpJ5NSeCLcqnUQ==";

    /**
     * Flag 0 is Base64.DEFAULT. Malformed Base64 makes decode throw. A decoded key of a length AES
     * does not accept makes init throw, and bad padding makes doFinal throw; every such exception
     * passes to the caller.
     */
    public static byte[] decryptAes(String secret, String ciphertext) throws Exception {
        byte[] keyBytes = android.util.Base64.decode(secret, 0);
        byte[] cipherBytes = android.util.Base64.decode(ciphertext, 0);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(cipherBytes);
    }

    public static ServerConfig getInstance() {
        // The first call creates the instance and later calls return that same object, so every
        // caller shares one set of fields.
        if (instance != null) return instance;
        return instance = new ServerConfig();
    }

    public String getDecryptedKey() {
        // The ServerConfig value comes first here, while AppInfo.getDecryptedKey passes its
        // ServerConfig value second.
        return ApiSettings.getInstance().decrypt(getEncryptedSecondary(), ApiSettings.getInstance().getEncodedSecret());
    }

    public String getQueryJoin() {
        return queryJoin;
    }

    /**
     * Joins the folder and file with "/": "appsdata/zenraTo" + "/" + "initialDataV4.0"
     * gives "appsdata/zenraTo/initialDataV4.0".
     */
    public String getDataPath() {
        return getAppDataDir() + pathSeparator + getDataFileName();
    }

    public String getAppDataDir() {
        return appDataDir;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getExtraTag() {
        return extraTag;
    }


    public String getEncryptedSecondary() {
        return encryptedSecondary;
    }


    public String getQueryStart() {
        return queryStart;
    }

    public String getQueryAssign() {
        return queryAssign;
    }


    public String getEncryptedPrimary() {
        return encryptedPrimary;
    }

    public String getDomainSuffix() {
        return domainSuffix;
    }


    public String getDataFileName() {
        return initialDataFile;
    }


}
