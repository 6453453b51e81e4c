package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdError (play-services-ads, not usable here): the error an ad
 * callback receives. Only its code and message are kept.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // The SDK's toString gives a JSON description instead of this form.
        return "AdError " + code + ": " + message;
    }
}
