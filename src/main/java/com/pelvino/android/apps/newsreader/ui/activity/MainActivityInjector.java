/*
 * Static setters that fill three MainActivity fields whose names differ from the setters: the
 * NewsDataManager goes into sourceRepository, the NewsReaderControl into appCoordinator and the
 * AppConfigManager into appSettings. Each is a single unchecked assignment.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;

public final class MainActivityInjector
{

    public static void injectFeedManager(MainActivity instance, NewsDataManager newsDataManager)
    {
        instance.sourceRepository = newsDataManager;
    }

    public static void injectSourceInfoManager(MainActivity instance, NewsReaderControl newsReaderControl)
    {
        instance.appCoordinator = newsReaderControl;
    }

    public static void injectCountryManager(MainActivity instance, AppConfigManager appConfigManager)
    {
        instance.appSettings = appConfigManager;
    }
}
