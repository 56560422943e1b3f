/*
 * Assigns the given NewsDataManager to a SourceInfoListActivity's feedManager field, with no
 * check.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;

public final class SourceInfoListInjector
{

    public static void injectFeedManager(SourceInfoListActivity instance, NewsDataManager newsDataManager)
    {
        instance.feedManager = newsDataManager;
    }
}
