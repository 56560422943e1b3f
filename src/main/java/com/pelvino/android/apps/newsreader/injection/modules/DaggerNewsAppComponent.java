/*
 * Builds and hands out the news reader's app-wide objects by hand, in the shape of a Dagger
 * component. The constructor only wires providers, and nothing is created until a get(). Every
 * provider except the context one is wrapped in DoubleCheck, so each object is built once on first
 * use and the same instance is returned afterwards. The inject methods pass those shared instances
 * to each screen's Injector, one call per field. The getters hand the same instances to code that
 * is not injected, such as the job service. Create it with builder(), then newsAppModule(...),
 * then build().
 */
package com.pelvino.android.apps.newsreader.injection.modules;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvino.android.apps.newsreader.NewsReaderApplication;
import com.pelvino.android.apps.newsreader.database.NewsDatabaseHelper;
import com.pelvino.android.apps.newsreader.database.NewsDatabaseHelperFactory;
import com.pelvino.android.apps.newsreader.parser.FeedParser;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManagerFactory;
import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControlFactory;
import com.pelvino.android.apps.newsreader.refresh.NotificationHelper;
import com.pelvino.android.apps.newsreader.ui.activity.ArticleDetailActivity;
import com.pelvino.android.apps.newsreader.ui.activity.ArticleDetailInjector;
import com.pelvino.android.apps.newsreader.ui.activity.CountryPickerActivity;
import com.pelvino.android.apps.newsreader.ui.activity.CountryPickerInjector;
import com.pelvino.android.apps.newsreader.ui.activity.EditAppConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.activity.EditAppConfigSourceInjector;
import com.pelvino.android.apps.newsreader.ui.activity.EditConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.activity.EditConfigSourceInjector;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivityInjector;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenInjector;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoAdminListActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoAdminListInjector;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoListActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoListInjector;
import com.pelvino.android.apps.newsreader.ui.fragment.ArticlesFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.ArticlesFragmentInjector;
import com.pelvino.android.apps.newsreader.ui.fragment.BaseArticleDetailFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.BaseArticleDetailFragmentInjector;
import com.pelvino.android.apps.newsreader.ui.fragment.CountryPickerFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.CountryPickerFragmentInjector;
import com.pelvino.android.apps.newsreader.ui.fragment.NewsAppPrivateAdsFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.NewsAppPrivateAdsFragmentInjector;
import com.pelvino.android.apps.newsreader.ui.fragment.NewsReaderAboutFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.NewsReaderAboutFragmentInjector;
import com.pelvino.android.apps.newsreader.ui.fragment.NewsReaderSettingsFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.NewsReaderSettingsFragmentInjector;
import com.pelvino.android.apps.newsreader.ui.fragment.PrivateAdsFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.PrivateAdsFragmentInjector;
import com.pelvino.android.apps.newsreader.ui.fragment.SearchArticlesFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.SearchArticlesFragmentInjector;
import com.pelvino.android.apps.newsreader.ui.fragment.SourceInfoListFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.SourceInfoListFragmentInjector;
import com.pelvino.android.commons.Persister;
import com.pelvino.android.commons.ads.PrivateAdsManager;
import com.pelvino.android.commons.ui.helper.Colorizer;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import okhttp3.OkHttpClient;

/**
 * The component written by hand: each object is built through its Factory or the module, the
 * app-wide ones once, and each screen is filled through its Injector.
 */
public final class DaggerNewsAppComponent implements NewsAppComponent {

    /**
     * Not memoized: each get() calls the module, which returns the same application object every
     * time.
     */
    private final Provider<Context> contextProvider;
    private final Provider<SharedPreferences> preferencesProvider;
    private final Provider<Persister> persisterProvider;
    private final Provider<PrivateAdsManager> privateAdsManagerProvider;
    /**
     * The providers below share these instances; for example, NewsDataManager and
     * ArticleRepository are both built on the one NewsDatabaseHelper, made the first time either
     * of them is asked for.
     */
    private final Provider<NewsDatabaseHelper> databaseHelperProvider;
    private final Provider<NewsDataManager> newsDataManagerProvider;
    private final Provider<ArticleRepository> articleRepositoryProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<FeedParser> feedParserProvider;
    private final Provider<AppConfigManager> appConfigManagerProvider;
    private final Provider<NewsReaderControl> newsReaderControlProvider;
    private final Provider<Colorizer> colorizerProvider;
    private final Provider<NotificationHelper> notificationHelperProvider;

    /**
     * Lambdas read the provider fields only when get() runs. The Factory.create calls, however,
     * take provider objects as arguments right away, so each provider passed to a factory is
     * assigned above the line that passes it. The order of lines is fixed only for the
     * factory-built objects.
     */
    private DaggerNewsAppComponent(NewsAppModule module) {
        // module::provideContext evaluates module at once, so a null module (build() called
        // without newsAppModule) throws NullPointerException here rather than at first use.
        contextProvider = module::provideContext;
        preferencesProvider = single(module::provideSharedPreferences);
        persisterProvider = single(module::providePersister);
        // The first get of the ads manager also builds the shared preferences if nothing has yet,
        // and later gets reuse both.
        privateAdsManagerProvider = single(() -> module.providePrivateAdsManager(preferencesProvider.get()));
        // The database helper comes from its Factory, reading contextProvider, and DoubleCheck
        // makes it one per component.
        databaseHelperProvider = DoubleCheck.provider(NewsDatabaseHelperFactory.create(contextProvider));
        newsDataManagerProvider = single(() -> module.provideNewsDataManager(databaseHelperProvider.get(), preferencesProvider.get()));
        articleRepositoryProvider = single(() -> module.provideArticleRepository(databaseHelperProvider.get(), preferencesProvider.get()));
        okHttpClientProvider = single(module::provideOkHttpClient);
        feedParserProvider = single(() -> module.provideFeedParser(okHttpClientProvider.get()));
        // Receives the providers themselves. The single AppConfigManager they yield is the one
        // passed on to NewsReaderControl below and to every screen that takes an AppConfigManager.
        appConfigManagerProvider = DoubleCheck.provider(AppConfigManagerFactory.create(contextProvider,
                preferencesProvider, persisterProvider, newsDataManagerProvider, privateAdsManagerProvider));
        // Receives the widest set of providers, including appConfigManagerProvider and
        // feedParserProvider, so it has to be assigned after both.
        newsReaderControlProvider = DoubleCheck.provider(NewsReaderControlFactory.create(contextProvider,
                preferencesProvider, newsDataManagerProvider, articleRepositoryProvider, appConfigManagerProvider,
                feedParserProvider));
        colorizerProvider = single(() -> module.provideColorizer(preferencesProvider.get()));
        notificationHelperProvider = single(() -> module.provideNotificationHelper(articleRepositoryProvider.get(),
                preferencesProvider.get()));
    }

    /**
     * DoubleCheck.provider calls the wrapped provider under a lock on the first get() and returns
     * the cached instance after that. The result can be used from the UI thread and from the job
     * service's background thread alike.
     */
    private static <T> Provider<T> single(Provider<T> provider) {
        return DoubleCheck.provider(provider);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(NewsReaderApplication application) {
        // The application has no injected fields.
    }

    /**
     * Fills three fields: the preferences, the ArticleRepository through injectArticleManager, and
     * the NewsDataManager through injectFeedManager.
     */
    @Override
    public void inject(ArticleDetailActivity activity) {
        ArticleDetailInjector.injectPreferences(activity, preferencesProvider.get());
        ArticleDetailInjector.injectArticleManager(activity, articleRepositoryProvider.get());
        ArticleDetailInjector.injectFeedManager(activity, newsDataManagerProvider.get());
    }

    /**
     * MainActivity gets the NewsReaderControl through injectSourceInfoManager and the
     * AppConfigManager through injectCountryManager. A new injected field needs a matching
     * Injector call here.
     */
    @Override
    public void inject(MainActivity activity) {
        MainActivityInjector.injectFeedManager(activity, newsDataManagerProvider.get());
        MainActivityInjector.injectSourceInfoManager(activity, newsReaderControlProvider.get());
        MainActivityInjector.injectCountryManager(activity, appConfigManagerProvider.get());
    }

    @Override
    public void inject(NewsReaderSplashScreenActivity activity) {
        NewsReaderSplashScreenInjector.injectPreferences(activity, preferencesProvider.get());
        NewsReaderSplashScreenInjector.injectCountryManager(activity, appConfigManagerProvider.get());
        NewsReaderSplashScreenInjector.injectSourceInfoManager(activity, newsReaderControlProvider.get());
    }

    @Override
    public void inject(SourceInfoAdminListActivity activity) {
        SourceInfoAdminListInjector.injectSourceInfoManager(activity, newsReaderControlProvider.get());
        SourceInfoAdminListInjector.injectCountryManager(activity, appConfigManagerProvider.get());
    }

    @Override
    public void inject(SourceInfoListActivity activity) {
        // SourceInfoListActivity takes only the NewsDataManager, through injectFeedManager.
        SourceInfoListInjector.injectFeedManager(activity, newsDataManagerProvider.get());
    }

    @Override
    public void inject(CountryPickerActivity activity) {
        CountryPickerInjector.injectCountryManager(activity, appConfigManagerProvider.get());
    }

    @Override
    public void inject(EditConfigSourceActivity activity) {
        EditConfigSourceInjector.injectFeedManager(activity, newsDataManagerProvider.get());
        EditConfigSourceInjector.injectCountryManager(activity, appConfigManagerProvider.get());
    }

    @Override
    public void inject(EditAppConfigSourceActivity activity) {
        EditAppConfigSourceInjector.injectCountryManager(activity, appConfigManagerProvider.get());
        EditAppConfigSourceInjector.injectSourceInfoManager(activity, newsReaderControlProvider.get());
    }

    @Override
    public void inject(ArticlesFragment fragment) {
        ArticlesFragmentInjector.injectNewsReaderControl(fragment, newsReaderControlProvider.get());
        ArticlesFragmentInjector.injectArticleRepository(fragment, articleRepositoryProvider.get());
        ArticlesFragmentInjector.injectNewsDataManager(fragment, newsDataManagerProvider.get());
        ArticlesFragmentInjector.injectAppConfigManager(fragment, appConfigManagerProvider.get());
    }

    @Override
    public void inject(BaseArticleDetailFragment fragment) {
        BaseArticleDetailFragmentInjector.injectNewsReaderControl(fragment, newsReaderControlProvider.get());
        BaseArticleDetailFragmentInjector.injectArticleRepository(fragment, articleRepositoryProvider.get());
    }

    @Override
    public void inject(CountryPickerFragment fragment) {
        // injectDependency here receives the AppConfigManager; PrivateAdsFragment and
        // NewsReaderAboutFragment get the same instance the same way.
        CountryPickerFragmentInjector.injectDependency(fragment, appConfigManagerProvider.get());
    }

    /**
     * The fragment goes through two Injectors with the same AppConfigManager: the one also used
     * for PrivateAdsFragment, and its own. Dropping either call leaves that injector's fields
     * unset.
     */
    @Override
    public void inject(NewsAppPrivateAdsFragment fragment) {
        PrivateAdsFragmentInjector.injectDependency(fragment, appConfigManagerProvider.get());
        NewsAppPrivateAdsFragmentInjector.injectDependency(fragment, appConfigManagerProvider.get());
    }

    @Override
    public void inject(NewsReaderAboutFragment fragment) {
        NewsReaderAboutFragmentInjector.injectDependency(fragment, appConfigManagerProvider.get());
    }

    /**
     * injectRepository receives the AppConfigManager and injectSyncManager the NewsReaderControl.
     */
    @Override
    public void inject(NewsReaderSettingsFragment fragment) {
        NewsReaderSettingsFragmentInjector.injectRepository(fragment, appConfigManagerProvider.get());
        NewsReaderSettingsFragmentInjector.injectSyncManager(fragment, newsReaderControlProvider.get());
    }

    @Override
    public void inject(PrivateAdsFragment fragment) {
        PrivateAdsFragmentInjector.injectDependency(fragment, appConfigManagerProvider.get());
    }

    @Override
    public void inject(SearchArticlesFragment fragment) {
        SearchArticlesFragmentInjector.injectArticleRepository(fragment, articleRepositoryProvider.get());
        SearchArticlesFragmentInjector.injectNewsReaderControl(fragment, newsReaderControlProvider.get());
    }

    @Override
    public void inject(SourceInfoListFragment fragment) {
        SourceInfoListFragmentInjector.injectRepository(fragment, appConfigManagerProvider.get());
        SourceInfoListFragmentInjector.injectNewsDataManager(fragment, newsDataManagerProvider.get());
    }

    /**
     * The first call also builds the ArticleRepository and the preferences if no earlier get()
     * has, then keeps returning the one NotificationHelper.
     */
    @Override
    public NotificationHelper getNotificationHelper() {
        return notificationHelperProvider.get();
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return okHttpClientProvider.get();
    }

    /**
     * Returns the NewsDataManager, the same instance that screens receive through their
     * injectFeedManager calls.
     */
    @Override
    public NewsDataManager getSourceInfoControl() {
        return newsDataManagerProvider.get();
    }

    @Override
    public AppConfigManager getAppConfigControl() {
        return appConfigManagerProvider.get();
    }

    @Override
    public ArticleRepository getArticlesControl() {
        return articleRepositoryProvider.get();
    }

    @Override
    public NewsReaderControl getNewsReaderControl() {
        return newsReaderControlProvider.get();
    }

    @Override
    public FeedParser getFeedParser() {
        return feedParserProvider.get();
    }

    /**
     * This getter and the two below are required by the parent component interface rather than
     * declared in NewsAppComponent. They still return instances from the same providers as the
     * screens get.
     */
    @Override
    public Colorizer getColorizer() {
        return colorizerProvider.get();
    }

    @Override
    public PrivateAdsManager getPrivateAdsManager() {
        return privateAdsManagerProvider.get();
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return preferencesProvider.get();
    }

    /**
     * Holds the one module the component needs. build() does not check it, so skipping
     * newsAppModule(...) ends in a NullPointerException from the constructor's method references.
     */
    public static final class Builder {
        private NewsAppModule newsAppModule;

        private Builder() {
        }

        public Builder newsAppModule(NewsAppModule newsAppModule) {
            this.newsAppModule = newsAppModule;
            return this;
        }

        /**
         * Each call returns a new component with its own DoubleCheck providers, so two components
         * would each hold their own NewsDataManager, AppConfigManager and so on.
         */
        public NewsAppComponent build() {
            return new DaggerNewsAppComponent(newsAppModule);
        }
    }
}
