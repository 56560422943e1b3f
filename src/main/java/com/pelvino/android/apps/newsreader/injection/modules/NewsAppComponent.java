/*
 * Declares what the news reader's dependency graph offers: an inject method for each screen that
 * receives fields, and getters for the app-wide objects used outside screens.
 * DaggerNewsAppComponent implements it, and DaggerHelper reaches it by casting the component that
 * the parent helper returns.
 */
package com.pelvino.android.apps.newsreader.injection.modules;

import com.pelvino.android.apps.newsreader.NewsReaderApplication;
import com.pelvino.android.apps.newsreader.parser.FeedParser;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;
import com.pelvino.android.apps.newsreader.refresh.NotificationHelper;
import com.pelvino.android.apps.newsreader.ui.activity.ArticleDetailActivity;
import com.pelvino.android.apps.newsreader.ui.activity.CountryPickerActivity;
import com.pelvino.android.apps.newsreader.ui.activity.EditAppConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.activity.EditConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoAdminListActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoListActivity;
import com.pelvino.android.apps.newsreader.ui.fragment.ArticlesFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.BaseArticleDetailFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.CountryPickerFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.NewsAppPrivateAdsFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.NewsReaderAboutFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.NewsReaderSettingsFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.PrivateAdsFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.SearchArticlesFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.SourceInfoListFragment;
import com.pelvino.android.commons.injection.modules.CommonsAppComponent;

import okhttp3.OkHttpClient;

/**
 * The news reader's component: the app-wide objects and the screens it fills.
 */
public interface NewsAppComponent extends CommonsAppComponent {

    /**
     * Implemented as a no-op, so calling it sets nothing on the application.
     */
    void inject(NewsReaderApplication application);

    void inject(ArticleDetailActivity activity);

    void inject(MainActivity activity);

    void inject(NewsReaderSplashScreenActivity activity);

    void inject(SourceInfoAdminListActivity activity);

    void inject(SourceInfoListActivity activity);

    void inject(CountryPickerActivity activity);

    void inject(EditConfigSourceActivity activity);

    void inject(EditAppConfigSourceActivity activity);

    /**
     * The inject overload is chosen by the argument's compile-time type. A new screen needs a
     * method here, its body in DaggerNewsAppComponent, and an overload in DaggerHelper.
     */
    void inject(ArticlesFragment fragment);

    void inject(BaseArticleDetailFragment fragment);

    void inject(CountryPickerFragment fragment);

    void inject(NewsAppPrivateAdsFragment fragment);

    void inject(NewsReaderAboutFragment fragment);

    void inject(NewsReaderSettingsFragment fragment);

    void inject(PrivateAdsFragment fragment);

    void inject(SearchArticlesFragment fragment);

    void inject(SourceInfoListFragment fragment);

    /**
     * NewsUpdateJobService uses this together with getNewsReaderControl, from its background
     * thread: it refreshes first, then notifies about articles newer than its start time.
     */
    NotificationHelper getNotificationHelper();

    /**
     * The one client that FeedParser is built with, carrying the module's timeouts.
     */
    OkHttpClient getOkHttpClient();

    /**
     * Returns the shared NewsDataManager; getAppConfigControl and getArticlesControl likewise
     * return the shared AppConfigManager and ArticleRepository.
     */
    NewsDataManager getSourceInfoControl();

    AppConfigManager getAppConfigControl();

    ArticleRepository getArticlesControl();

    NewsReaderControl getNewsReaderControl();

    FeedParser getFeedParser();
}
