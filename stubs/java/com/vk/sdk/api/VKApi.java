/*
 * Stand-in for the old VK SDK's API method groups (see com.vk.sdk.VKSdk): users and friends.
 */
package com.vk.sdk.api;

public class VKApi {

    public static class VKApiMethods {

        private final String group;

        VKApiMethods(String group) {
            this.group = group;
        }

        public VKRequest get(VKParameters parameters) {
            return new VKRequest(group + ".get", parameters);
        }
    }

    public static VKApiMethods users() {
        return new VKApiMethods("users");
    }

    public static VKApiMethods friends() {
        return new VKApiMethods("friends");
    }
}
