/*
 * Stand-in for the Ogury (Presage) SDK (served by no registry). Once started with a context, an ad
 * request finds an ad, displays it and reports it closed; before that it reports an error. Every
 * answer comes later, on the main thread.
 */
package io.presage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.presage.utils.IADHandler;

public class Presage {

    private static final Presage INSTANCE = new Presage();

    private Context context;
    private boolean started = false;

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void start() {
        started = context != null;
    }

    public void pause() {
        started = false;
    }

    public void adToServe(String type, final IADHandler handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!started) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    handler.onAdError(1);
                }
            });
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onAdFound();
                handler.onAdDisplayed();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onAdClosed();
                    }
                });
            }
        });
    }
}
