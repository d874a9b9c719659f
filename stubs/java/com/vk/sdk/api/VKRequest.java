/*
 * Stand-in for the old VK SDK's API request (see com.vk.sdk.VKSdk). users.get answers the signed-in
 * user and friends.get the friends, from the social accounts file, in the API's answer shapes:
 * {"response":[user]} and {"response":{"count":n,"items":[...]}}. Each person has id, first_name,
 * last_name and, of the fields the "fields" parameter asks for, those the file holds. Without a
 * sign-in, or without a readable file, the answer is {"error":{...}}.
 */
package com.vk.sdk.api;

import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class VKRequest {

    private final String methodName;
    private final VKParameters parameters;

    VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        this.parameters = parameters;
    }

    JSONObject answer() {
        try {
            if (VKSdk.getAccessToken() == null) {
                return error(5, "User authorization failed: no access_token passed.");
            }
            JSONObject account = VKSdk.readAccount();
            Object fieldsParameter = parameters.get("fields");
            String[] fields = fieldsParameter == null ? new String[0] : fieldsParameter.toString().split(",");
            if (methodName.equals("users.get")) {
                return new JSONObject().put("response", new JSONArray().put(select(account.getJSONObject("user"), fields)));
            }
            if (methodName.equals("friends.get")) {
                JSONArray all = account.getJSONArray("friends");
                JSONArray items = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    items.put(select(all.getJSONObject(i), fields));
                }
                return new JSONObject().put("response", new JSONObject().put("count", items.length()).put("items", items));
            }
            return error(3, "Unknown method passed: " + methodName);
        } catch (IOException | JSONException e) {
            return error(1, "Unknown error occurred: " + e);
        }
    }

    private static JSONObject select(JSONObject person, String[] fields) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("id", person.get("id"));
        result.put("first_name", person.get("first_name"));
        result.put("last_name", person.get("last_name"));
        for (String field : fields) {
            String name = field.trim();
            if (person.has(name)) {
                result.put(name, person.get(name));
            }
        }
        return result;
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
