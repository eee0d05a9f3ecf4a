package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdRequest (the ad service can't be had here): a request that no ad
 * ever answers.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
