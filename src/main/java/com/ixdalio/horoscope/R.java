package com.ixdalio.horoscope;

public final class R {
    private R() {}

    public static final class array {
        public static int lang_code=2130903045;
        public static int lang_name=2130903046;
        private array() {}
    }
    public static final class dimen {
        public static int activity_add_height=2131165266;
        private dimen() {}
    }
    public static final class drawable {
        public static int aquarius_my=2131230813;
        public static int aries_my=2131230817;
        public static int background_my=2131230822;
        public static int cancer_my=2131230856;
        public static int capricorn_my=2131230860;
        public static int gemini_my=2131230944;
        public static int icon=2131231020;
        public static int icon_wired_white=2131231022;
        public static int leo_my=2131231026;
        public static int libra_my=2131231030;
        public static int pisces_my=2131231072;
        public static int sagitarus_my=2131231088;
        public static int scorpio_my=2131231092;
        public static int taurus_my=2131231097;
        public static int virgo_my=2131231110;
        public static int widget_preview_my=2131231115;
        private drawable() {}
    }
    public static final class id {
        public static int decan_widget=2131296472;
        public static int image_widget=2131296567;
        private id() {}
    }
    public static final class layout {
        public static int activity_widget_configuration=2131492899;
        public static int appwidget_initial_layout=2131492901;
        public static int appwidget_provider_layout=2131492902;
        private layout() {}
    }
    public static final class string {
        public static int adincube_app_key=2131755044;
        public static int admob_app_id=2131755045;
        public static int admob_banner_id=2131755046;
        public static int admob_interstitial_id=2131755047;
        public static int admob_native_advanced_2_id=2131755048;
        public static int admob_native_advanced_id=2131755049;
        public static int amazon_app_key=2131755055;
        public static int app_name=2131755060;
        public static int dfp_ad_unit_id=2131755160;
        public static int dfp_id=2131755161;
        public static int dfp_id_annual=2131755162;
        public static int facebook_app_id=2131755178;
        public static int facebook_placement_id_banner_annual=2131755179;
        public static int facebook_placement_id_banner_daily=2131755180;
        public static int facebook_placement_id_interstitial=2131755181;
        public static int firebase_database_url=2131755188;
        public static int flurry_api_key=2131755192;
        public static int ga_tracking_id=2131755198;
        public static int gcm_defaultSenderId=2131755199;
        public static int google_api_key=2131755202;
        public static int google_app_id=2131755203;
        public static int google_crash_reporting_api_key=2131755204;
        public static int google_storage_bucket=2131755205;
        public static int huawei_app_id=2131755217;
        public static int huawei_banner_daily=2131755218;
        public static int huawei_banner_yearly=2131755219;
        public static int huawei_interstitial=2131755220;
        public static int huawei_native_swipe_1=2131755221;
        public static int icon_title=2131755228;
        public static int id_native_2_dfp=2131755230;
        public static int id_native_2_facebook=2131755231;
        public static int id_native_dfp=2131755232;
        public static int id_native_facebook=2131755233;
        public static int mogoads_product_id=2131755261;
        public static int mopub_banner_id=2131755262;
        public static int mopub_interstitial_id=2131755263;
        public static int mopub_native2_id=2131755264;
        public static int mopub_native_id=2131755265;
        public static int project_id=2131755359;
        public static int vk_app_id=2131755433;
        private string() {}
    }
    public static final class xml {
        public static int horo_appwidget_info=2131951619;
        public static int noindex=2131951623;
        private xml() {}
    }
}
