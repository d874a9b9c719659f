/*
 * Stand-in for Google Mobile Ads (old API): an ad request. It carries nothing the stand-in ads
 * use; the error codes are the SDK's.
 */
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
