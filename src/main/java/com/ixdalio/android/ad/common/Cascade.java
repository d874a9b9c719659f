/*
 * Holds the ordered list of ad providers that a banner manager tries in turn until one yields a
 * banner. Providers are appended directly or from integer codes, and duplicates are kept. Equality
 * and hashing depend on both the providers and their order.
 */
package com.ixdalio.android.ad.common;

import com.ixdalio.android.ad.common.AdNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * To drive taking advert wherever it is, we use the predifined enumeration {@link com.ixdalio.android.ad.common.AdvertProvider},
 * drived by the bo.
 */
public class Cascade {

    private static final boolean LOG = false;
    private static final String TAG = "IDMOBILE";

    private ArrayList<AdvertProvider> providers;

    public Cascade() {
        providers = new ArrayList<>();
    }

    public AdvertProvider get(int position) {
        return providers.get(position);
    }

    /**
     * An unrecognized code, for example 7, is not rejected: AdvertProvider.getInstance turns it
     * into UNKNOWN, which is appended.
     */
    public Cascade addProviderCode(int code) {
        providers.add(AdvertProvider.getInstance(code));
        return this;
    }

    public Cascade addProvider(AdvertProvider provider) {
        providers.add(provider);
        return this;
    }

    public int getSize() {
        return providers.size();
    }

    /**
     * Builds a new two-entry cascade on each call, Facebook first and then DFP, so callers may
     * change it without affecting others.
     */
    public static Cascade getDefaultCascade() {
        Cascade cascade = new Cascade();
        cascade.addProvider(AdvertProvider.FACEBOOK).addProvider(AdvertProvider.DFP);
        return cascade;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Cascade)) {
            return false;
        }

        Cascade c = (Cascade) o;

        if (c.getSize() != getSize()) {
            return false;
        }

        // The sizes already match here, so c.get(i) stays in range; [FACEBOOK, DFP] does not equal
        // [DFP, FACEBOOK].
        for (int i = 0; i < providers.size(); i++) {
            if (!providers.get(i).equals(c.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The list hash depends on order, which keeps it consistent with equals.
        return providers.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("Cascade{providers=[");
        for (int i = 0; i < providers.size(); i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(providers.get(i));
        }
        stringBuilder.append("]}");

        return "Cascade{" +
                "providers=" + providers +
                '}';
    }

    /**
     * Keeps the cascade order; UNKNOWN has code -1, which getAdNetwork does not map, so such an
     * entry adds null and logs an error.
     */
    public List<AdNetwork> toAdNetworkList(){
        List<AdNetwork> list = new ArrayList<>();
        for(int i = 0; i < providers.size(); i++){
            AdNetwork adNetwork = providers.get(i).getAdNetwork();
            list.add(adNetwork);
        }
        return list;
    }
}
