/*
 * Static setters that fill a SourceInfoAdminListActivity's sourceInfoManager with a
 * NewsReaderControl and its countryManager with an AppConfigManager. Each is one unchecked
 * assignment, independent of the other.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;

public final class SourceInfoAdminListInjector
{

    public static void injectSourceInfoManager(SourceInfoAdminListActivity instance, NewsReaderControl newsReaderControl)
    {
        instance.sourceInfoManager = newsReaderControl;
    }

    public static void injectCountryManager(SourceInfoAdminListActivity instance, AppConfigManager appConfigManager)
    {
        instance.countryManager = appConfigManager;
    }
}
