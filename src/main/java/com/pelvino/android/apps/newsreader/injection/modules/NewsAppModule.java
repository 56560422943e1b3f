/*
 * Creates the app-wide objects that DaggerNewsAppComponent builds without a Factory, each from the
 * application it was given. Every provide method makes a new object on each call. The component
 * wraps them in DoubleCheck so each is built once, and it passes in dependencies such as the
 * preferences from its own providers.
 */
package com.pelvino.android.apps.newsreader.injection.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelvino.android.apps.newsreader.NewsReaderApplication;
import com.pelvino.android.apps.newsreader.database.NewsDatabaseHelper;
import com.pelvino.android.apps.newsreader.parser.FeedParser;
import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.refresh.NotificationHelper;
import com.pelvino.android.commons.Persister;
import com.pelvino.android.commons.ads.PrivateAdsManager;
import com.pelvino.android.commons.ui.helper.Colorizer;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Provides the app-wide objects that have no factory of their own.
 */
public class NewsAppModule {

    private final NewsReaderApplication application;

    public NewsAppModule(NewsReaderApplication application) {
        this.application = application;
    }

    /**
     * Returns the application, not an activity, so anything built with it stays valid for the life
     * of the process.
     */
    Context provideContext() {
        return application;
    }

    /**
     * The app's default preferences; every object here that takes SharedPreferences gets this one
     * instance through the component.
     */
    SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    Persister providePersister() {
        return new Persister(application);
    }

    PrivateAdsManager providePrivateAdsManager(SharedPreferences preferences) {
        return new PrivateAdsManager(application, preferences);
    }

    NewsDataManager provideNewsDataManager(NewsDatabaseHelper databaseHelper, SharedPreferences preferences) {
        return new NewsDataManager(databaseHelper, preferences);
    }

    ArticleRepository provideArticleRepository(NewsDatabaseHelper databaseHelper, SharedPreferences preferences) {
        return new ArticleRepository(databaseHelper, preferences);
    }

    /**
     * A call fails when connecting takes over 20 seconds or when 30 seconds pass between reads.
     * The same client is the one FeedParser uses.
     */
    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    FeedParser provideFeedParser(OkHttpClient client) {
        return new FeedParser(client);
    }

    Colorizer provideColorizer(SharedPreferences preferences) {
        return new Colorizer(application, preferences);
    }

    NotificationHelper provideNotificationHelper(ArticleRepository articleRepository, SharedPreferences preferences) {
        return new NotificationHelper(application, articleRepository, preferences);
    }
}
