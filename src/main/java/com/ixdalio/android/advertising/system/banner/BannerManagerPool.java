/*
 * Keeps a single process-wide pool of banner managers so they can be reused instead of rebuilt.
 * Borrowing moves a manager from the available list to the used list, or creates one from the
 * current cascade. Returning makes it available again, and destroy tears down every manager in
 * both lists.
 */
package com.ixdalio.android.advertising.system.banner;

import android.content.Context;
import android.util.Log;

import com.ixdalio.android.ad.common.Cascade;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager de {@link com.ixdalio.android.advertising.system.banner.ManagerBannerDisplay}
 * Garde un pool de managers disponibles et utilisés
 * Singleton
 */
public class BannerManagerPool {

    private static final boolean LOG = true;
    private static final String TAG = "IDMOBILE";
    private static BannerManagerPool instance = null;

    private Context context = null;
    private Cascade cascade = null;
    private List<ManagerBannerDisplay> availableManagers = new ArrayList<>();
    private List<ManagerBannerDisplay> usedManagers = new ArrayList<>();

    private BannerManagerPool(Context context) {
        if (LOG) Log.i(TAG, "BannerManagerPool.new");
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static BannerManagerPool getInstance(Context context) {
        if (instance == null) {
            instance = new BannerManagerPool(context);
        }
        return instance;
    }

    /**
     * Affects only managers created after this call; pooled managers keep the cascade they were
     * built with.
     */
    public void setCascade(Cascade cascade) {
        this.cascade = cascade;
    }

    public ManagerBannerDisplay borrowObject() {

        if (LOG) Log.i(TAG, "BannerManagerPool.borrowObject: availableManagers.size=" + availableManagers.size());

        ManagerBannerDisplay manager = null;

        // The oldest returned manager is reused first; with nothing available and no cascade set,
        // null is returned.
        if (availableManagers.size() > 0) {
            manager = availableManagers.get(0);
            availableManagers.remove(0);
            usedManagers.add(manager);
        } else if (cascade != null){
            manager = new ManagerBannerDisplay(context, cascade, new SupplierBannerView());
            usedManagers.add(manager);
        }

        return manager;
    }

    public void returnObject(ManagerBannerDisplay manager) {

        if (LOG) Log.i(TAG, "BannerManagerPool.returnObject: manager=" + manager);

        // The manager is moved, not destroyed, so its current banner stays with it for the next
        // borrower.
        usedManagers.remove(manager);
        availableManagers.add(manager);
    }

    public void destroy() {

        if (LOG) Log.i(TAG, "BannerManagerPool.destroy");

        for (int i = 0; i < availableManagers.size(); i++) {
            ManagerBannerDisplay manager = availableManagers.get(i);
            manager.onDestroy();
        }
        // The fresh lists drop every reference, so a later borrowObject builds new managers, while
        // the singleton itself stays alive.
        availableManagers = new ArrayList<>();

        for (int i = 0; i < usedManagers.size(); i++) {
            ManagerBannerDisplay manager = usedManagers.get(i);
            manager.onDestroy();
        }
        usedManagers = new ArrayList<>();
    }
}
