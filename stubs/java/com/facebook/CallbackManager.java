/*
 * Stand-in for the Facebook SDK's callback manager (see FacebookSdk). The stand-in's sign-in opens
 * no activity, so no result comes back through onActivityResult: LoginManager answers the callback.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
