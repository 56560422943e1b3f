/*
 * Static setters that fill three NewsReaderSplashScreenActivity fields: shared preferences into
 * preferences, the AppConfigManager into appConfigControl and the NewsReaderControl into
 * startupControl. Each is one unchecked assignment, and no setter depends on another having run.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import android.content.SharedPreferences;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;

public final class NewsReaderSplashScreenInjector
{

    public static void injectPreferences(NewsReaderSplashScreenActivity instance, SharedPreferences sharedPreferences)
    {
        instance.preferences = sharedPreferences;
    }

    public static void injectCountryManager(NewsReaderSplashScreenActivity instance, AppConfigManager appConfigManager)
    {
        instance.appConfigControl = appConfigManager;
    }

    public static void injectSourceInfoManager(NewsReaderSplashScreenActivity instance, NewsReaderControl newsReaderControl)
    {
        instance.startupControl = newsReaderControl;
    }
}
