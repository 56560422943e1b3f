/*
 * Static setters that fill an EditAppConfigSourceActivity's two fields: the AppConfigManager goes
 * into countryManager and the NewsReaderControl into sourceInfoManager. Each write stands alone
 * and checks nothing, so order does not matter.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;

public final class EditAppConfigSourceInjector
{

    public static void injectCountryManager(EditAppConfigSourceActivity instance, AppConfigManager appConfigManager)
    {
        instance.countryManager = appConfigManager;
    }

    public static void injectSourceInfoManager(EditAppConfigSourceActivity instance, NewsReaderControl newsReaderControl)
    {
        instance.sourceInfoManager = newsReaderControl;
    }
}
