package com.ixdalio.android.ad;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.webkit.CookieManager;

import com.ixdalio.android.ad.adincube.AdincubeBannerAdView;
import com.ixdalio.android.ad.adincube.AdincubeInterstitialAd;
import com.ixdalio.android.ad.adincube.AdincubeNativeAdView;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.ad.facebook.FacebookNativeAdView;
import com.ixdalio.android.ad.google.AdmobBannerNativeAdView;
import com.ixdalio.android.ad.google.DfpBannerAdView;
import com.ixdalio.android.ad.google.DfpBannerNativeAdView;
import com.ixdalio.android.ad.google.DfpInterstitialAd;
import com.ixdalio.android.ad.google.Google;
import com.ixdalio.android.ad.google.GoogleBannerAdView;
import com.ixdalio.android.ad.inapp.InappBanner;
import com.ixdalio.android.billing.Billing;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the ad views of each network from the ids registered per ad type. The combo views ask it
 * which networks of their cascade it can build, then for one view at a time.
 */
public class AdFactory {

    public static boolean LOG = false;

    /**
     * Our own devices (AppUtil.getTestDeviceIds) get test ads when set.
     */
    public static boolean TEST_ADS = false;

    /**
     * The billing and the two ad-free products the in-app banner offers, shared by every factory.
     */
    private static Billing billing = null;
    private static String inappSku = null;
    private static String subsSku = null;

    private final Map<AdType, Map<AdNetwork, String>> ids = new EnumMap<>(AdType.class);
    private String keywords = null;
    private int admobAdvancedAppInstallLayoutResId = 0;
    private int admobAdvancedContentLayoutResId = 0;

    public static void setBillingInfos(Billing billing, String inappSku, String subsSku) {
        AdFactory.billing = billing;
        AdFactory.inappSku = inappSku;
        AdFactory.subsSku = subsSku;
    }

    /**
     * Lets the ads' web views keep cookies (once the user has accepted the privacy terms) or not.
     */
    public static void setUseCookies(Context context, boolean useCookies) {
        if (LOG) Log.i("IDMOBILE", "AdFactory.setUseCookies: useCookies=" + useCookies);
        CookieManager.getInstance().setAcceptCookie(useCookies);
    }

    /**
     * An id for the whole app rather than for one ad type. Only AdMob has an SDK to start with it
     * (ADMOB_ADVANCED gives the AdMob app id); no network of this library uses the others.
     */
    public void addGlobalId(Context context, AdNetwork network, String id) {
        if (LOG) Log.i("IDMOBILE", "AdFactory.addGlobalId: network=" + network + " id=" + id);
        if (network == AdNetwork.ADMOB_ADVANCED) {
            Google.setAdMobAppId(context, id);
        }
    }

    public void addId(AdType type, AdNetwork network, String id) {
        Map<AdNetwork, String> networkIds = ids.get(type);
        if (networkIds == null) {
            networkIds = new EnumMap<>(AdNetwork.class);
            ids.put(type, networkIds);
        }
        networkIds.put(network, id);
    }

    private String getId(AdType type, AdNetwork network) {
        Map<AdNetwork, String> networkIds = ids.get(type);
        return networkIds == null || network == null ? null : networkIds.get(network);
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setAdmobAdvancedLayoutResourceIds(int appInstallLayoutResId, int contentLayoutResId) {
        this.admobAdvancedAppInstallLayoutResId = appInstallLayoutResId;
        this.admobAdvancedContentLayoutResId = contentLayoutResId;
    }

    /**
     * Whether a view of this type can be built for the network: the library has one and an id is
     * registered for it.
     */
    private boolean isImplemented(AdType type, AdNetwork network) {
        if (getId(type, network) == null) {
            return false;
        }
        switch (type) {
        case BANNER:
            return network == AdNetwork.ADMOB || network == AdNetwork.DFP || network == AdNetwork.ADINCUBE
                    || network == AdNetwork.INAPP;
        case INTERSTITIAL:
            return network == AdNetwork.DFP || network == AdNetwork.ADINCUBE;
        case NATIVE:
            return network == AdNetwork.FACEBOOK || network == AdNetwork.ADMOB || network == AdNetwork.DFP
                    || network == AdNetwork.ADINCUBE;
        default:
            return false;
        }
    }

    /**
     * The cascade in its order, less the null entries (unknown providers) and the networks this
     * factory can't build for the type. A null cascade gives an empty one.
     */
    public List<AdNetwork> getImplementedCascade(AdType type, List<AdNetwork> cascade) {
        List<AdNetwork> implemented = new ArrayList<>();
        if (cascade != null) {
            for (AdNetwork network : cascade) {
                if (network != null && isImplemented(type, network)) {
                    implemented.add(network);
                }
            }
        }
        return implemented;
    }

    /**
     * Null when nothing can be built for the network (a null network comes from an empty cascade).
     */
    public BannerAdView getNewBannerAdView(Activity activity, AdNetwork network, boolean inCascade, String adSize,
                                           Location location, String language, AdListener listener) {
        BannerAdView view = null;
        if (isImplemented(AdType.BANNER, network)) {
            String id = getId(AdType.BANNER, network);
            switch (network) {
            case ADMOB:
                view = new GoogleBannerAdView(activity, id, adSize, location);
                break;
            case DFP:
                view = new DfpBannerAdView(activity, id, adSize, location);
                break;
            case ADINCUBE:
                view = new AdincubeBannerAdView(activity, id);
                break;
            case INAPP:
                view = new InappBanner(activity, id, billing, inappSku, subsSku);
                break;
            default:
                break;
            }
        }
        if (LOG) Log.i("IDMOBILE", "AdFactory.getNewBannerAdView: network=" + network + " view=" + view);
        if (view != null) {
            view.setAdListener(listener);
        }
        return view;
    }

    public InterstitialAd getNewInterstital(Activity activity, AdNetwork network, boolean inCascade, Location location,
                                            String language, AdListener listener) {
        InterstitialAd interstitial = null;
        if (isImplemented(AdType.INTERSTITIAL, network)) {
            String id = getId(AdType.INTERSTITIAL, network);
            switch (network) {
            case DFP:
                interstitial = new DfpInterstitialAd(activity, id, location);
                break;
            case ADINCUBE:
                interstitial = new AdincubeInterstitialAd(activity, id);
                break;
            default:
                break;
            }
        }
        if (LOG) Log.i("IDMOBILE", "AdFactory.getNewInterstital: network=" + network + " interstitial=" + interstitial);
        if (interstitial != null) {
            interstitial.setAdListener(listener);
        }
        return interstitial;
    }

    /**
     * The colours are left to the view when null.
     */
    public NativeAdView getNewNativeAdView(Activity activity, AdNetwork network, boolean inCascade, String language,
                                           Location location, String countryIso2, String region, Integer bgColor,
                                           Integer textColor, AdListener listener) {
        NativeAdView view = null;
        if (isImplemented(AdType.NATIVE, network)) {
            String id = getId(AdType.NATIVE, network);
            switch (network) {
            case FACEBOOK:
                view = new FacebookNativeAdView(activity, id);
                break;
            case ADMOB:
                view = new AdmobBannerNativeAdView(activity, id, location);
                break;
            case DFP:
                view = new DfpBannerNativeAdView(activity, id, location);
                break;
            case ADINCUBE:
                view = new AdincubeNativeAdView(activity, id);
                break;
            default:
                break;
            }
        }
        if (LOG) Log.i("IDMOBILE", "AdFactory.getNewNativeAdView: network=" + network + " view=" + view);
        if (view != null) {
            view.setAdListener(listener);
            if (bgColor != null) {
                view.setBackgroundColor(bgColor);
            }
            if (textColor != null) {
                view.setTextColor(textColor);
            }
        }
        return view;
    }
}
