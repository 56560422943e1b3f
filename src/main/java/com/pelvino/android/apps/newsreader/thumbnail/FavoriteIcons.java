package com.pelvino.android.apps.newsreader.thumbnail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvino.android.apps.newsreader.model.AppConfig;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.remote.model.SourceEntry;
import com.pelvino.android.apps.newsreader.remote.model.SourceGroup;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.util.TextFormatUtils;
import com.pelvino.android.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers of the news app: config conversions (SourceGroup/SourceEntry to AppConfig/
 * SourceInfo and back), the alert preferences, the logo binding and the read-later icon.
 */
public final class FavoriteIcons {

    private FavoriteIcons() {
    }

    /** The app config of a category's group; null for null. */
    public static AppConfig convert(SourceGroup group) {
        if (group == null) {
            return null;
        }
        AppConfig config = new AppConfig();
        config.setVersion(group.getVersion());
        config.setAppName(group.getAppName());
        config.setPrimaryColor(group.getPrimaryColor());
        config.setOverrider(group.isOverrider());
        config.setDisabled(group.isDisabled());
        config.setPromotionalAdsDisabled(group.isPromotionalAdsDisabled());
        config.setSocialAdsDisabled(group.isSocialAdsDisabled());
        config.setPromoOnAboutPageDisabled(group.isPromoOnAboutPageDisabled());
        config.setFeedbackEmail(group.getFeedbackEmail());
        config.setWebsiteUrl(group.getWebsiteUrl());
        config.setFacebookPageId(group.getFacebookPageId());
        config.setTwitterPageId(group.getTwitterPageId());
        config.setGplusPageId(group.getGplusPageId());
        config.setAdmobPublisherId(group.getAdmobPublisherId());
        config.setAdmobInterstitialId(group.getAdmobInterstitialId());
        config.setPrivateAds(group.getPrivateAds());
        List<SourceInfo> sources = new ArrayList<>();
        if (group.getSources() != null) {
            for (SourceEntry entry : group.getSources()) {
                if (entry != null) {
                    sources.add(convert(entry));
                }
            }
        }
        config.setSources(sources);
        return config;
    }

    /**
     * A config source as a device source (origin FIREBASE). Without an id it gets the database key
     * of its url; without an enabled flag it is enabled.
     */
    public static SourceInfo convert(SourceEntry entry) {
        SourceInfo source = new SourceInfo();
        source.setId(TextUtils.isEmpty(entry.getId()) ? TextFormatUtils.toKey(entry.getUrl()) : entry.getId());
        source.setName(entry.getName());
        source.setUrl(entry.getUrl());
        source.setType(entry.getType());
        source.setCategory(entry.getCategory());
        source.setColor(entry.getColor());
        source.setLogoUrl(entry.getLogoUrl());
        source.setEnabled(entry.getEnabled() == null || entry.getEnabled());
        source.setDateFormat(entry.getDateFormat());
        source.setTimeZone(entry.getTimeZone());
        source.setEncoding(entry.getEncoding());
        source.setPriority(entry.getPriority() == null ? 0 : entry.getPriority());
        source.setAmpEnabled(Boolean.TRUE.equals(entry.getAmpEnabled()));
        source.setSupportJavascript(Boolean.TRUE.equals(entry.getSupportJavascript()));
        source.setOrigin(SourceInfo.Origin.FIREBASE);
        return source;
    }

    /** A device source as a config source, for the realtime database. */
    public static SourceEntry convert(SourceInfo source) {
        SourceEntry entry = new SourceEntry();
        entry.setId(source.getId());
        entry.setName(source.getName());
        entry.setUrl(source.getUrl());
        entry.setType(source.getType());
        entry.setCategory(source.getCategory());
        entry.setColor(source.getColor());
        entry.setLogoUrl(source.getLogoUrl());
        entry.setEnabled(source.isEnabled());
        entry.setDateFormat(source.getDateFormat());
        entry.setTimeZone(source.getTimeZone());
        entry.setEncoding(source.getEncoding());
        entry.setPriority(source.getPriority());
        entry.setAmpEnabled(source.isAmpEnabled());
        entry.setSupportJavascript(source.isSupportJavascript());
        return entry;
    }

    /** The "notifications_articles" preference (default on, as in preferences.xml). */
    public static boolean isNewsAlertEnabled(SharedPreferences preferences) {
        return preferences.getBoolean("notifications_articles", true);
    }

    /** Millis of the last background refresh, -1 for never. */
    public static long getLastUpdateTime(SharedPreferences preferences) {
        return preferences.getLong("pref_last_news_update_time", -1);
    }

    public static void setLastUpdateTime(SharedPreferences preferences, long time) {
        preferences.edit().putLong("pref_last_news_update_time", time).apply();
    }

    /** The "update_sync_only_on_wifi" preference (default off). */
    public static boolean isWifiOnly(SharedPreferences preferences) {
        return preferences.getBoolean("update_sync_only_on_wifi", false);
    }

    /**
     * The "update_sync_frequency" preference (minutes, as a string; the default is
     * nwsr_default_settings_update_frequency_in_minutes) in millis; -1 when it is "-1" (off).
     */
    public static long getAlertFrequencyMillis(Context context, SharedPreferences preferences) {
        String fallback = context.getString(R.string.nwsr_default_settings_update_frequency_in_minutes);
        String value = preferences.getString("update_sync_frequency", fallback);
        long minutes;
        try {
            minutes = Long.parseLong(value.trim());
        } catch (Exception e) {
            minutes = Long.parseLong(fallback.trim());
        }
        return minutes > 0 ? minutes * 60000L : -1;
    }

    /**
     * Shows the app's identity in the logo container: its text views get the app name (the
     * config's for a rebranding (overrider) config, else app_name) and, for an overrider, its image
     * views take the config's primary colour. With showName the text views are made visible;
     * otherwise they keep the layout's visibility.
     */
    public static void bindLogo(Activity activity, View container, AppConfigManager manager, boolean showName) {
        if (activity == null || container == null) {
            return;
        }
        AppConfig config = manager == null ? null : manager.getAppConfig();
        boolean overrider = config != null && config.isOverrider();
        String name = overrider && !TextUtils.isEmpty(config.getAppName())
                ? config.getAppName() : activity.getString(R.string.app_name);
        int color = overrider ? Colorizer.parseColor(config.getPrimaryColor()) : -1;
        bindViews(container, name, color, showName);
    }

    private static void bindViews(View view, String name, int color, boolean showName) {
        if (view instanceof TextView) {
            ((TextView) view).setText(name);
            if (showName) {
                view.setVisibility(View.VISIBLE);
            }
        } else if (view instanceof ImageView) {
            if (color != -1) {
                ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindViews(group.getChildAt(i), name, color, showName);
            }
        }
    }

    /** The read-later (bookmark) icon: accent coloured when the article is in the list, grey when not. */
    public static Drawable getIcon(Context context, boolean favorite) {
        Drawable icon = context.getResources().getDrawable(R.drawable.ic_watch_later_white_36dp);
        int color = context.getResources().getColor(favorite ? R.color.commons_accent_color : R.color.commons_gray_3);
        return Colorizer.tint(icon, color);
    }
}
