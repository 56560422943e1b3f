/*
 * Static setters that each copy one dependency into a package-visible field of an
 * ArticleDetailActivity: preferences, article repository and news data manager. Nothing is checked
 * or read back, so a null argument is stored as given and call order has no effect.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import android.content.SharedPreferences;

import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;

public final class ArticleDetailInjector
{

    public static void injectPreferences(ArticleDetailActivity instance, SharedPreferences sharedPreferences)
    {
        instance.sharedPreferences = sharedPreferences;
    }

    public static void injectArticleManager(ArticleDetailActivity instance, ArticleRepository articleRepository)
    {
        instance.articleRepository = articleRepository;
    }

    public static void injectFeedManager(ArticleDetailActivity instance, NewsDataManager newsDataManager)
    {
        instance.newsDataManager = newsDataManager;
    }
}
