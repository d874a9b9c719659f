/*
 * Stand-in for Google Mobile Ads (old API): a DFP (Ad Manager) ad request; the error codes are the
 * SDK's, the same as AdRequest's.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.AdRequest;

public class PublisherAdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = AdRequest.ERROR_CODE_INTERNAL_ERROR;
    public static final int ERROR_CODE_INVALID_REQUEST = AdRequest.ERROR_CODE_INVALID_REQUEST;
    public static final int ERROR_CODE_NETWORK_ERROR = AdRequest.ERROR_CODE_NETWORK_ERROR;
    public static final int ERROR_CODE_NO_FILL = AdRequest.ERROR_CODE_NO_FILL;

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
