/*
 * Stand-in for the VK Android SDK's old API (VKSdk.initialize with a VKSdkListener, authorize,
 * VKUIHelper), which no registry serves: Maven Central has com.vk:androidsdk only from 1.6.5 on,
 * with another API. authorize opens no dialog: the local account of the social accounts file signs
 * in and the listener is answered on the main thread; VKRequest answers from that file. The file
 * is stubs/social/accounts.json, or the one the system property "social.accounts" names; its "vk"
 * object holds "user" and "friends". With the system property "social.signin.cancel" set to true
 * the user cancels each sign-in.
 */
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

public class VKSdk {

    private static VKSdkListener listener;
    private static VKAccessToken accessToken;

    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
    }

    public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
        final VKSdkListener sdkListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Boolean.getBoolean("social.signin.cancel")) {
                    sdkListener.onAccessDenied(new VKError(VKError.VK_CANCELED, "User canceled request"));
                    return;
                }
                try {
                    String userId = readAccount().getJSONObject("user").getString("id");
                    accessToken = new VKAccessToken(UUID.randomUUID().toString(), userId);
                    sdkListener.onReceiveNewToken(accessToken);
                } catch (IOException | JSONException e) {
                    sdkListener.onAccessDenied(new VKError(VKError.VK_API_ERROR, "Sign-in failed: " + e));
                }
            }
        });
    }

    /**
     * The token of the last sign-in, or null (stand-in only).
     */
    public static VKAccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * The "vk" object of the social accounts file (stand-in only).
     */
    public static JSONObject readAccount() throws IOException, JSONException {
        String path = System.getProperty("social.accounts", "stubs/social/accounts.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new JSONObject(text).getJSONObject("vk");
    }
}
