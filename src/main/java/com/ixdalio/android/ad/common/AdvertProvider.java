package com.ixdalio.android.ad.common;

import android.util.Log;

import com.ixdalio.android.ad.common.AdNetwork;

/**
 * Class to manage ads providers, a {@link AdvertProvider} is mapped to an {@link com.ixdalio.android.ad.common.AdNetwork},
 * which is a network for displaying ads.
 *
 * AdvertProvider are builded with:
 * <ul> <li> a name: the pseudo of the provider, convertible back with {@link AdvertProvider#getInstance(String)}
 *      <li> a int: the code, to allows convertion of BO data to this class
 * </ul>
 *
 * A new provider can be added, but these steps must be respected:
 * <ul>
 *     <li> verify if the provider respect {@link com.ixdalio.android.ad.common.AdNetwork}
 *          <ul>
 *              <li> if not, it's not an advert provider, and cannot be added here
 *          </ul>
 *     <li> add it in enumeration list (with a name and code)
 *     <li> adapt the method {@link AdvertProvider#getInstance(int)}
 *     <li> adapt the method {@link AdvertProvider#getInstance(String)}
 *     <li> adapt the method {@link AdvertProvider#getAdNetwork()}
 * </ul>
 * <i>
 *     Be careful, so that codes match the one defined in the back-office. Once set, two providers (one in the app, one in the bo) cannot have two same code!
 * </i>
 */
public enum AdvertProvider {

    /**
     * Each code must be unique and equal to the back-office one. getInstance(int),
     * getInstance(String) and getAdNetwork switch on these literal values, so a new constant needs
     * a case in all three.
     */
    DFP("dfp", 10),
    FACEBOOK("facebook", 5),
    /**
     * Code -1 and pseudo "unknown" appear in no switch. getAdNetwork returns null for UNKNOWN, and
     * both getInstance methods return it only as their fallback.
     */
    UNKNOWN("unknown", -1),  // useful when converting a code to instance of this enum and value does not exists
    NONE("none", 0),
    AMAZON("amazon", 9),
    MOGOADS("mogoads", 1),
    OGURY("ogury", 15),
    INNERACTIVE("inneractive",21),
    ADINCUBE("adincube", 22),
    ADMOB("admob", 2),
    DFP_ADVANCED("dfpadv", 23),
    ADMOB_ADVANCED("admobadv", 17);


    /**
     * Entier utilisé pour identifier rapidement un AdNetwork
     */
    public int codeProvider;

    /**
     * Les pseudos de chaque réseau
     */
    public String pseudoProvider;

    AdvertProvider(String pseudo, int code) {
        codeProvider = code;
        pseudoProvider = pseudo;
    }

    /**
     * Maps by code, not by constant, so two constants sharing a code get the same network. Returns
     * null, after logging, for a code with no case, which includes UNKNOWN.
     */
    public AdNetwork getAdNetwork() {
        AdNetwork adNetwork = null;
        switch (codeProvider) {
            case 0:
                adNetwork = AdNetwork.NONE;
                break;
            case 1:
                adNetwork = AdNetwork.MOGOADS;
                break;
            case 2:
                adNetwork = AdNetwork.ADMOB;
                break;
            case 5:
                adNetwork = AdNetwork.FACEBOOK;
                break;
            case 9:
                adNetwork = AdNetwork.AMAZON;
                break;
            case 10:
                adNetwork = AdNetwork.DFP;
                break;
            case 15:
                adNetwork = AdNetwork.OGURY;
                break;
            case 17:
                adNetwork = AdNetwork.ADMOB_ADVANCED;
                break;
            case 21:
                adNetwork = AdNetwork.INNERACTIVE;
                break;
            case 22:
                adNetwork = AdNetwork.ADINCUBE;
                break;
            case 23:
                adNetwork = AdNetwork.DFP_ADVANCED;
                break;
            default:
                Log.e("IDMOBILE", "AdvertProvider.getAdNetwork: unknown codeProvider " + codeProvider);
                break;
        }
        return adNetwork;
    }

    /**
     * Any code with no case, including -1, gives UNKNOWN, so this never returns null.
     */
    public static AdvertProvider getInstance(int code) {
        AdvertProvider provider = UNKNOWN;

        switch (code) {
            case 0:
                provider = NONE;
                break;
            case 1:
                provider = MOGOADS;
                break;
            case 2:
                provider = ADMOB;
                break;
            case 5:
                provider = FACEBOOK;
                break;
            case 9:
                provider = AMAZON;
                break;
            case 10:
                provider = DFP;
                break;
            case 15:
                provider = OGURY;
                break;
            case 17:
                provider = ADMOB_ADVANCED;
                break;
            case 21:
                provider = INNERACTIVE;
                break;
            case 22:
                provider = ADINCUBE;
                break;
            case 23:
                provider = DFP_ADVANCED;
                break;
        }

        return provider;
    }

    /**
     * The match is exact and case-sensitive, so "AdMob" gives UNKNOWN. Each case must equal that
     * constant's pseudoProvider, e.g. "dfpadv" for DFP_ADVANCED.
     */
    public static AdvertProvider getInstance(String pseudo) {
        AdvertProvider provider = UNKNOWN;

        // Checked before the switch, because switching on a null String throws
        // NullPointerException.
        if (pseudo == null) {
            return provider;
        }

        switch (pseudo) {
            case "admob":
                provider = ADMOB;
                break;
            case "dfp":
                provider = DFP;
                break;
            case "facebook":
                provider = FACEBOOK;
                break;
            case "amazon":
                provider = AMAZON;
                break;
            case "mogoads":
                provider = MOGOADS;
                break;
            case "ogury":
                provider = OGURY;
                break;
            case "none":
                provider = NONE;
                break;
            case "inneractive":
                provider = INNERACTIVE;
                break;
            case "adincube":
                provider = ADINCUBE;
                break;
            case "dfpadv":
                provider = DFP_ADVANCED;
                break;
            case "admobadv":
                provider = ADMOB_ADVANCED;
                break;
        }

        return provider;
    }

}
