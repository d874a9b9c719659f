/*
 * Stand-in for the Inneractive SDK: load error codes.
 */
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode {
    CONNECTION_ERROR, CONNECTION_TIMEOUT, INVALID_INPUT
}
