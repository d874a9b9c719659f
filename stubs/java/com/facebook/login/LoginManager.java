/*
 * Stand-in for the Facebook SDK's login manager (see com.facebook.FacebookSdk). A sign-in opens no
 * dialog: the local account of the social accounts file signs in with the permissions asked for,
 * and the callback is answered on the main thread. With the system property
 * "social.signin.cancel" set to true the user cancels instead; without a readable account the
 * sign-in fails.
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONException;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * What a tap on LoginButton starts (stand-in only).
     */
    public void logIn(final Collection<String> permissions, final FacebookCallback<LoginResult> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Boolean.getBoolean("social.signin.cancel")) {
                    callback.onCancel();
                    return;
                }
                try {
                    String userId = FacebookSdk.readAccount().getJSONObject("me").getString("id");
                    AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), userId, permissions);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken, permissions));
                } catch (IOException | JSONException e) {
                    callback.onError(new FacebookException("Sign-in failed: " + e));
                }
            }
        });
    }
}
