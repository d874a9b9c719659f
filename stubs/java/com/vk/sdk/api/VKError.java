/*
 * Stand-in for the old VK SDK's error (see com.vk.sdk.VKSdk).
 */
package com.vk.sdk.api;

/**
 * Holds an error code and its message.
 */
public class VKError {

    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;

    public final int errorCode;
    public final String errorMessage;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{VKError " + errorCode + ": " + errorMessage + "}";
    }
}
