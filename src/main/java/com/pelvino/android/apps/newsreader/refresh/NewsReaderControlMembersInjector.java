package com.pelvino.android.apps.newsreader.refresh;

import com.pelvino.android.apps.newsreader.parser.FeedParser;

import dagger.Lazy;

/**
 * Sets package-private fields of NewsReaderControl directly, so this class must stay in the same
 * package.
 */
public final class NewsReaderControlMembersInjector {
    public static void injectSourceRepository(
            NewsReaderControl instance, Lazy<NewsDataManager> sourceRepositoryProviderProvider) {
        // Stores the Lazy as it is. The repository is not created until get() is called on it.
        instance.sourceRepositoryProvider = sourceRepositoryProviderProvider;
    }

    public static void injectArticleRepository(
            NewsReaderControl instance,
            Lazy<ArticleRepository> articleRepositoryProviderProvider) {
        instance.articleRepositoryProvider = articleRepositoryProviderProvider;
    }

    public static void injectRemoteDataManager(
            NewsReaderControl instance, Lazy<AppConfigManager> remoteDataProviderProvider) {
        instance.remoteDataProvider = remoteDataProviderProvider;
    }

    public static void injectFeedParser(NewsReaderControl instance, FeedParser feedParser) {
        instance.feedParser = feedParser;
    }
}
