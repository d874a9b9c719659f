/*
 * Stand-in for the Facebook SDK's Graph API request (see FacebookSdk). "me" and "me/friends" are
 * answered on the main thread from the signed-in account of the social accounts file, each person
 * with the fields the "fields" parameter asks for (those the file holds).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback meCallback, GraphJSONArrayCallback friendsCallback) {
        this.accessToken = accessToken;
        this.meCallback = meCallback;
        this.friendsCallback = friendsCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing and makes no network call in this stub; the SDK's executeAsync returns a
     * GraphRequestAsyncTask and sends the request to the Graph API, while here a task posted to
     * the main looper reads the accounts file.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                JSONArray friends = null;
                FacebookException error = null;
                try {
                    if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken() || accessToken.isExpired()) {
                        throw new FacebookException("An active access token must be used");
                    }
                    JSONObject account = FacebookSdk.readAccount();
                    String[] fields = parameters.getString("fields", "id,name").split(",");
                    if (meCallback != null) {
                        me = select(account.getJSONObject("me"), fields);
                    } else {
                        friends = new JSONArray();
                        JSONArray all = account.getJSONArray("friends");
                        for (int i = 0; i < all.length(); i++) {
                            friends.put(select(all.getJSONObject(i), fields));
                        }
                    }
                } catch (IOException | JSONException | FacebookException e) {
                    error = e instanceof FacebookException ? (FacebookException) e : new FacebookException(e.toString());
                    me = null;
                    friends = null;
                }
                GraphResponse response = new GraphResponse(error);
                if (meCallback != null) {
                    meCallback.onCompleted(me, response);
                } else {
                    friendsCallback.onCompleted(friends, response);
                }
            }
        });
    }

    private static JSONObject select(JSONObject person, String[] fields) throws JSONException {
        JSONObject result = new JSONObject();
        for (String field : fields) {
            String name = field.trim();
            if (person.has(name)) {
                result.put(name, person.get(name));
            }
        }
        return result;
    }
}
