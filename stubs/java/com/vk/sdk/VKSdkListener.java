/*
 * Stand-in for the old VK SDK's sign-in listener (see VKSdk).
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public abstract class VKSdkListener {

    public void onReceiveNewToken(VKAccessToken newToken) {
    }

    public abstract void onTokenExpired(VKAccessToken expiredToken);

    public abstract void onCaptchaError(VKError captchaError);

    public abstract void onAccessDenied(VKError authorizationError);
}
