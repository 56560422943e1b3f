/*
 * Static setters that fill an EditConfigSourceActivity's feedManager with a NewsDataManager and
 * its countryManager with an AppConfigManager. Each assignment stands alone and checks nothing, so
 * they may run in any order.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;

public final class EditConfigSourceInjector
{

    public static void injectFeedManager(EditConfigSourceActivity instance, NewsDataManager newsDataManager)
    {
        instance.feedManager = newsDataManager;
    }

    public static void injectCountryManager(EditConfigSourceActivity instance, AppConfigManager appConfigManager)
    {
        instance.countryManager = appConfigManager;
    }
}
