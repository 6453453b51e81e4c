/*
 * Builds a base URL string by joining its own fixed pieces with those held in UrlSegments; both
 * objects are lazily created singletons, read on every buildUrl call.
 */
package com.zenrato.photovideomaker.lyricalvideo.ads;

public class UrlBuilder {

    String domainName="demo";
    String dot=".";
    String schemeSuffix="ps:";
    String slash="/";

    public static UrlBuilder instance;

    public static UrlBuilder getInstance() {
        if (instance == null) {
            instance = new UrlBuilder();
        }
        return instance;
    }

    public String getDomainName() {
        return domainName;
    }

    // Assembles the base URL from the split segments
    public String buildUrl()
    {
        String url="";

                // The order is http part, scheme suffix, two slashes, the w part three times, dot,
                // domain name, host suffix, dot, tld part, slash; for example "htt" + "ps:" gives
                // "https:" and three "w" give "www".
                url= UrlSegments.getInstance().getHttpPart()+getSchemeSuffix()+getSlash()+getSlash()+
                UrlSegments.getInstance().getWPart()+UrlSegments.getInstance().getWPart()+UrlSegments.getInstance().getWPart()+getDot()+getDomainName()+
                UrlSegments.getInstance().getHostSuffixPart()+getDot()+UrlSegments.getInstance().getTldPart()+getSlash();

        return url;
    }

    public String getSchemeSuffix() {
        return schemeSuffix;
    }

    public String getDot() {
        return dot;
    }

    public String getSlash() {
        return slash;
    }
}
