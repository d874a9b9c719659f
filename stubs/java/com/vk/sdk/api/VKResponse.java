/*
 * Stand-in for the old VK SDK's API response (see com.vk.sdk.VKSdk): the answer as JSON.
 */
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {

    public final JSONObject json;

    VKResponse(JSONObject json) {
        this.json = json;
    }
}
