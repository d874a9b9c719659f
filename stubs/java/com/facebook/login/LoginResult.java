/*
 * Stand-in for the Facebook SDK's login result (see com.facebook.FacebookSdk).
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collection;

/**
 * Has no getters, unlike the SDK's getAccessToken and getRecentlyGrantedPermissions.
 */
public class LoginResult {

    private final AccessToken accessToken;
    private final Collection<String> grantedPermissions;

    LoginResult(AccessToken accessToken, Collection<String> grantedPermissions) {
        this.accessToken = accessToken;
        this.grantedPermissions = grantedPermissions;
    }

    @Override
    public String toString() {
        return "{LoginResult token:" + accessToken + " granted:" + grantedPermissions + "}";
    }
}
