/*
 * Builds NewsReaderControl for Dagger from six providers. The context and preferences go to the
 * constructor; the repositories and config manager are then wrapped in DoubleCheck.lazy and the
 * parser is fetched immediately, and all four are assigned through
 * NewsReaderControlMembersInjector. The assignments have to follow construction because the
 * constructor does not take these dependencies.
 */
package com.pelvino.android.apps.newsreader.refresh;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvino.android.apps.newsreader.parser.FeedParser;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewsReaderControlFactory implements Factory<NewsReaderControl> {
    private final Provider<Context> contextProvider;

    private final Provider<SharedPreferences> prefsProvider;

    private final Provider<NewsDataManager> sourceRepositoryProvider;

    private final Provider<ArticleRepository> articleRepositoryProvider;

    private final Provider<AppConfigManager> remoteDataProvider;

    private final Provider<FeedParser> feedParserProvider;

    public NewsReaderControlFactory(
            Provider<Context> contextProvider,
            Provider<SharedPreferences> prefsProvider,
            Provider<NewsDataManager> sourceRepositoryProvider,
            Provider<ArticleRepository> articleRepositoryProvider,
            Provider<AppConfigManager> remoteDataProvider,
            Provider<FeedParser> feedParserProvider) {
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
        this.sourceRepositoryProvider = sourceRepositoryProvider;
        this.articleRepositoryProvider = articleRepositoryProvider;
        this.remoteDataProvider = remoteDataProvider;
        this.feedParserProvider = feedParserProvider;
    }

    @Override
    public NewsReaderControl get() {
        // Each get() call builds a new NewsReaderControl, which registers itself with the event
        // bus and starts its own executors.
        NewsReaderControl instance = new NewsReaderControl(
                contextProvider.get(),
                prefsProvider.get()
        );
        // DoubleCheck.lazy delays creating each dependency until NewsReaderControl first calls get
        // on it, then returns that same instance on later calls.
        NewsReaderControlMembersInjector.injectSourceRepository(instance, DoubleCheck.lazy(sourceRepositoryProvider));
        NewsReaderControlMembersInjector.injectArticleRepository(instance, DoubleCheck.lazy(articleRepositoryProvider));
        NewsReaderControlMembersInjector.injectRemoteDataManager(instance, DoubleCheck.lazy(remoteDataProvider));
        // The parser, unlike the other three, is resolved now, while the instance is being built.
        NewsReaderControlMembersInjector.injectFeedParser(instance, feedParserProvider.get());
        return instance;
    }

    /**
     * Only stores the providers; nothing is resolved until get() is called.
     */
    public static NewsReaderControlFactory create(
            Provider<Context> contextProvider,
            Provider<SharedPreferences> prefsProvider,
            Provider<NewsDataManager> sourceRepositoryProvider,
            Provider<ArticleRepository> articleRepositoryProvider,
            Provider<AppConfigManager> remoteDataProvider,
            Provider<FeedParser> feedParserProvider) {
        return new NewsReaderControlFactory(
                contextProvider,
                prefsProvider,
                sourceRepositoryProvider,
                articleRepositoryProvider,
                remoteDataProvider,
                feedParserProvider);
    }
}
