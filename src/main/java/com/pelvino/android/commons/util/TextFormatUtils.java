package com.pelvino.android.commons.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.apache.commons.lang3.StringUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers: keys, urls, dates, highlighting and search normalisation.
 */
public final class TextFormatUtils {

    private static final Pattern HTTP_URL = Pattern.compile("https?://[^\\s\"'<>]+", Pattern.CASE_INSENSITIVE);
    /** Characters a url keeps as they are when encoded (besides letters, digits and -_.!~*'()). */
    private static final String URL_ALLOWED = ":/?#[]@$&+,;=%";

    private TextFormatUtils() {
    }

    /**
     * A realtime-database key made from a url: '.', '#', '$', '[', ']' and '/' become '_'.
     */
    public static String toKey(String text) {
        return text == null ? "" : text.replaceAll("[.#$\\[\\]/]", "_");
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * The first http or https url in the text, or null.
     */
    public static String extractUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = HTTP_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * Percent-encodes what a url may not hold as is (spaces, non-ASCII), keeping its structure, so
     * the result can still be opened.
     */
    public static String encodeUrl(String url) {
        return url == null ? null : Uri.encode(url, URL_ALLOWED);
    }

    public static String orDefault(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * A relative time such as "5 min. ago"; empty for a missing date.
     */
    public static CharSequence formatDate(Context context, Long time) {
        if (time == null || time <= 0) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /**
     * The text with each occurrence of the word (ignoring case) in bold.
     */
    public static CharSequence highlight(CharSequence text, String word) {
        return span(text, word, null);
    }

    /**
     * The text with each occurrence of the word (ignoring case) in the color.
     */
    public static CharSequence highlight(CharSequence text, String word, int color) {
        return span(text, word, color);
    }

    private static CharSequence span(CharSequence text, String word, Integer color) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(word)) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        String string = text.toString();
        int length = word.length();
        for (int i = 0; i + length <= string.length(); i++) {
            if (string.regionMatches(true, i, word, 0, length)) {
                CharacterStyle style = color == null ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(color);
                result.setSpan(style, i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += length - 1;
            }
        }
        return result;
    }

    /**
     * Lower case without accents ("Österreich" gives "osterreich"); empty for null.
     */
    public static String normalize(String text) {
        return text == null ? "" : StringUtils.stripAccents(text).toLowerCase(Locale.ROOT);
    }
}
