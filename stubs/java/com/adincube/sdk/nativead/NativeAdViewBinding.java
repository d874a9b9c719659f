/*
 * Stand-in for the AdinCube SDK: which views of a native ad layout show which part of the ad.
 */
package com.adincube.sdk.nativead;

public class NativeAdViewBinding {

    final int layoutResource;
    int titleViewId;
    int callToActionViewId;
    int iconViewId;
    int descriptionViewId;
    int mediaViewId;

    private NativeAdViewBinding(int layoutResource) {
        this.layoutResource = layoutResource;
    }

    public static class Builder {

        private final NativeAdViewBinding binding;

        public Builder(int layoutResource) {
            binding = new NativeAdViewBinding(layoutResource);
        }

        public Builder withTitleViewId(int id) {
            binding.titleViewId = id;
            return this;
        }

        public Builder withCallToActionViewId(int id) {
            binding.callToActionViewId = id;
            return this;
        }

        public Builder withIconViewId(int id) {
            binding.iconViewId = id;
            return this;
        }

        /**
         * This stub ignores the id, so nothing is shown there; the SDK uses that view for its ad
         * choices icon.
         */
        public Builder withAdChoicesViewId(int id) {
            return this;
        }

        public Builder withDescriptionViewId(int id) {
            binding.descriptionViewId = id;
            return this;
        }

        public Builder withMediaViewId(int id) {
            binding.mediaViewId = id;
            return this;
        }

        public NativeAdViewBinding build() {
            return binding;
        }
    }
}
