/*
 * Stand-in for the Facebook SDK's Graph API response (see FacebookSdk).
 */
package com.facebook;

public class GraphResponse {

    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: error: " + (error == null ? null : error.getMessage()) + "}";
    }
}
