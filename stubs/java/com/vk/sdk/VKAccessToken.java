/*
 * Stand-in for the old VK SDK's access token (see VKSdk).
 */
package com.vk.sdk;

public class VKAccessToken {

    public final String accessToken;
    public final String userId;

    public VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "{VKAccessToken userId:" + userId + "}";
    }
}
