/*
 * Assigns NewsReaderControl's package-private dependency fields after construction, so it must
 * stay in that class's package. Each method overwrites its field with whatever it receives, null
 * included.
 */
package com.pelvino.android.apps.newsreader.refresh;

import com.pelvino.android.apps.newsreader.parser.FeedParser;

import dagger.Lazy;

public final class NewsReaderControlMembersInjector {
    public static void injectSourceRepository(
            NewsReaderControl instance, Lazy<NewsDataManager> sourceRepositoryProvider) {
        instance.sourceRepositoryProvider = sourceRepositoryProvider;
    }

    public static void injectArticleRepository(
            NewsReaderControl instance,
            Lazy<ArticleRepository> articleRepositoryProvider) {
        instance.articleRepositoryProvider = articleRepositoryProvider;
    }

    public static void injectRemoteDataManager(
            NewsReaderControl instance, Lazy<AppConfigManager> remoteDataProvider) {
        instance.remoteDataProvider = remoteDataProvider;
    }

    /**
     * The parser is stored directly rather than as a Lazy, so the caller resolves it before
     * passing it in.
     */
    public static void injectFeedParser(NewsReaderControl instance, FeedParser feedParser) {
        instance.feedParser = feedParser;
    }
}
