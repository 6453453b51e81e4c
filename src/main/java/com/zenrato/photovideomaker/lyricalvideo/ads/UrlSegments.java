/*
 * Holds four string pieces that UrlBuilder.buildUrl joins into its base URL, the w piece being
 * used three times in a row; the fields are package-private, so code in this package can read or
 * change them.
 */
package com.zenrato.photovideomaker.lyricalvideo.ads;

public class UrlSegments {

    public static UrlSegments instance;
    String hostSuffixPart="studio";
    String tldPart="example";

    String httpPart="htt";

    String wPart="w";

    public static UrlSegments getInstance() {
        if (instance == null) {
            instance = new UrlSegments();
        }
        return instance;
    }

    public String getWPart() {
        return wPart;
    }

    public String getHttpPart() {
        return httpPart;
    }
    
    public String getHostSuffixPart() {
        return hostSuffixPart;
    }

    public String getTldPart() {
        return tldPart;
    }
}
