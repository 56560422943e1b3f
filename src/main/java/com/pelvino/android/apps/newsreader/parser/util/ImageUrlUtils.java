package com.pelvino.android.apps.newsreader.parser.util;

import okhttp3.HttpUrl;

/**
 * Checks image urls found in feeds and pages.
 */
public final class ImageUrlUtils {

    private ImageUrlUtils() {
    }

    /**
     * The url trimmed, when it is an absolute http(s) url; a scheme-relative "//host/x" gets
     * "https:". Anything else (null, empty, relative, data:, other schemes) gives null.
     */
    public static String validateUrl(String url) {
        if (url == null) {
            return null;
        }
        String value = url.trim();
        if (value.startsWith("//")) {
            value = "https:" + value;
        }
        String lower = value.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return null;
        }
        return HttpUrl.parse(value) != null ? value : null;
    }
}
