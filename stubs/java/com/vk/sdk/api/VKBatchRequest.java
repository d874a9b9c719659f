/*
 * Stand-in for the old VK SDK's batch of requests (see com.vk.sdk.VKSdk): the answers come together,
 * in the order of the requests, on the main thread.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

public class VKBatchRequest {

    public static abstract class VKBatchRequestListener {

        public void onComplete(VKResponse[] responses) {
        }
    }

    private final VKRequest[] requests;

    public VKBatchRequest(VKRequest... requests) {
        this.requests = requests;
    }

    public void executeWithListener(final VKBatchRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VKResponse[] responses = new VKResponse[requests.length];
                for (int i = 0; i < requests.length; i++) {
                    responses[i] = new VKResponse(requests[i].answer());
                }
                listener.onComplete(responses);
            }
        });
    }
}
