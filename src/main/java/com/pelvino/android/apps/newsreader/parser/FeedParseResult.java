package com.pelvino.android.apps.newsreader.parser;

import com.pelvino.android.apps.newsreader.model.Article;

import java.util.List;

/**
 * What FeedParser.parse gives: the articles, or the reason the source gives none. The reason is
 * thrown by getArticles(), inside the try of NewsReaderControl.processSourceArticles, so that a
 * bad feed (FeedParserException) or a bad url (InvalidFeedUrlException) marks the source stale,
 * while a network failure (an IOException thrown by parse itself) does not.
 */
public class FeedParseResult {

    private final List<Article> articles;
    private final RuntimeException failure;

    public FeedParseResult(List<Article> articles) {
        this(articles, null);
    }

    private FeedParseResult(List<Article> articles, RuntimeException failure) {
        this.articles = articles;
        this.failure = failure;
    }

    /** A result whose getArticles() throws the given FeedParserException or InvalidFeedUrlException. */
    public static FeedParseResult failed(RuntimeException failure) {
        return new FeedParseResult(null, failure);
    }

    /**
     * @throws FeedParserException when the document is not a readable feed
     * @throws InvalidFeedUrlException when the url does not give a feed
     */
    public List<Article> getArticles() {
        if (failure != null) {
            throw failure;
        }
        return articles;
    }
}
