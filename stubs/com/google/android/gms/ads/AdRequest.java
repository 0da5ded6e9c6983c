/*
 * Stand-in for the Google Mobile Ads AdRequest, written for this app from its callers.
 * It carries nothing: the app only builds one with new AdRequest.Builder().build() and
 * passes it to AdView.loadAd, which loads no ads.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an empty request. */
    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
