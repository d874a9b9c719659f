/*
 * Stand-in for the old VK SDK's activity hooks (see VKSdk). The stand-in's sign-in opens no
 * activity, so there is nothing to follow or to hand back.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
