/*
 * Stand-in for the Facebook SDK's access token (see FacebookSdk): the token of the local sign-in,
 * valid for 60 days.
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static final long VALIDITY_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    /**
     * This stub sets expiry to 60 days from now; the SDK's constructor takes the application id
     * and expiry date as arguments.
     */
    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<String>(permissions);
        this.expires = new Date(System.currentTimeMillis() + VALIDITY_MILLIS);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " permissions:" + permissions + "}";
    }
}
