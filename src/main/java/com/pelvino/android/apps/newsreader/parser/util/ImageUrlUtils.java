package com.pelvino.android.apps.newsreader.parser.util;

/**
 * Checks image urls found in feeds and pages.
 */
public final class ImageUrlUtils {

    private ImageUrlUtils() {
    }

    /**
     * The url trimmed; a scheme-relative "//host/x" gets "https:". Null stays null.
     */
    public static String validateUrl(String url) {
        if (url == null) {
            return null;
        }
        String value = url.trim();
        return value.startsWith("//") ? "https:" + value : value;
    }
}
