package com.pelvino.android.apps.newsreader.parser;

/**
 * The feed was fetched but is not a readable RSS or Atom document (broken XML, or another kind of
 * XML). NewsReaderControl then marks the source stale.
 */
public class FeedParserException extends RuntimeException {

    public FeedParserException(String message) {
        super(message);
    }

    public FeedParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
