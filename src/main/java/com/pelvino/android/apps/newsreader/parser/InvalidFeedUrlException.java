package com.pelvino.android.apps.newsreader.parser;

/**
 * The source's url does not give a feed: a malformed url, an HTTP error (e.g. 404) or an HTML
 * page. NewsReaderControl then marks the source stale. Not a FeedParserException, which it is
 * caught after.
 */
public class InvalidFeedUrlException extends RuntimeException {

    public InvalidFeedUrlException(String message) {
        super(message);
    }

    public InvalidFeedUrlException(String message, Throwable cause) {
        super(message, cause);
    }
}
