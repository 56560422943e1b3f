package com.pelvino.android.commons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelvino.android.commons.CommonsApplication;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network checks for code without a Context; they use the application Context kept by
 * {@link CommonsApplication}.
 */
public final class NetworkUtils {

    private static final int TIMEOUT_MILLIS = 15000;

    private NetworkUtils() {
    }

    /**
     * True when the active network is connected; false when it is not, or before the application
     * was created.
     */
    public static boolean isConnected() {
        Context context = CommonsApplication.getAppContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Requests the url (following redirects) and tells whether it answers below 400. Blocks: call
     * it off the main thread.
     */
    public static boolean checkUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            return code >= 200 && code < 400;
        } catch (Exception e) {
            timber.log.Timber.w(e, "url check failed for " + url);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * True for an http or https url with a host.
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url) && !TextUtils.isEmpty(Uri.parse(url).getHost());
    }
}
