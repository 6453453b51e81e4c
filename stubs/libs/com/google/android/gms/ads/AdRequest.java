package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest. There is no ad server here: every load made with it
 * answers onAdFailedToLoad with ERROR_CODE_NO_FILL, posted on the main looper as the SDK delivers
 * its callbacks.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
