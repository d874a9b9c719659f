/*
 * Stand-in for the Facebook SDK core (com.facebook:facebook-core and facebook-login), whose Maven
 * roots don't resolve here. Nothing is sent anywhere: the login stand-in (LoginButton, LoginManager)
 * signs in the local account of the social accounts file, and GraphRequest answers from that file.
 * The file is stubs/social/accounts.json, or the one the system property "social.accounts" names;
 * its "facebook" object holds "me" and "friends". With the system property
 * "social.signin.cancel" set to true the user cancels each sign-in.
 */
package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Nothing to set up: the stand-ins keep no connection.
     */
    public static void sdkInitialize(Context context) {
    }

    public static void setApplicationId(String id) {
    }

    /**
     * The "facebook" object of the social accounts file (stand-in only).
     */
    public static JSONObject readAccount() throws IOException, JSONException {
        String path = System.getProperty("social.accounts", "stubs/social/accounts.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new JSONObject(text).getJSONObject("facebook");
    }
}
