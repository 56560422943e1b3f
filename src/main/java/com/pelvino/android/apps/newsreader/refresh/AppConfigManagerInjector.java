/*
 * Sets AppConfigManager's package-private store and adsManager fields from outside its
 * constructor; the factory calls both right after building an instance.
 */
package com.pelvino.android.apps.newsreader.refresh;

import com.pelvino.android.commons.ads.PrivateAdsManager;

public final class AppConfigManagerInjector {

    public static void injectStore(AppConfigManager instance, NewsDataManager store) {
        instance.store = store;
    }

    public static void injectAdsManager(AppConfigManager instance, PrivateAdsManager adsManager) {
        instance.adsManager = adsManager;
    }

}
