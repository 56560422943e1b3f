/*
 * Turns one feed URL into a complete single-source rebranding config and applies it on the device.
 * onCreate prefills the form from the launching link or the current config. saveInBackground wraps
 * one SourceEntry in a SourceGroup, converts it with FavoriteIcons.convert, and stores nothing
 * until readsFeed accepts the converted source; it returns 0 on success, otherwise the id of an
 * error string. onSuccess applies the chosen colour and returns to MainActivity.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.AppConfig;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;
import com.pelvino.android.apps.newsreader.remote.model.SourceEntry;
import com.pelvino.android.apps.newsreader.remote.model.SourceGroup;
import com.pelvino.android.apps.newsreader.thumbnail.FavoriteIcons;
import com.pelvino.android.commons.util.TextFormatUtils;
import com.pelvino.android.resources.R;

import java.util.Collections;

/**
 * DEMO builds: makes the app's config from one feed URL (taken from the deep link's data when
 * given), an app name and a colour. Save checks the feed with the app's FeedParser, makes the
 * config the current one, sends its source to AppConfigManager.addDemoSource, downloads its
 * articles and opens the main screen.
 */
public class EditAppConfigSourceActivity extends SourceEditorActivity {

    private static final int REQ_COLOR = 114;

    AppConfigManager countryManager;
    NewsReaderControl sourceInfoManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_app_config_source;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection has to come before super.onCreate, because this method reads countryManager.
        DaggerHelper.inject(this);
        super.onCreate(savedInstanceState);
        setTitle(R.string.appconfig_title);

        bindViews(REQ_COLOR, R.id.edit_appconfig_url, R.id.edit_appconfig_name, R.id.edit_appconfig_color, R.id.edit_appconfig_save);

        Uri data = getIntent().getData();
        AppConfig current = countryManager.getAppConfig();
        // A URL from the link wins over the first source of the current config.
        if (data != null) {
            urlText.setText(data.toString());
        } else if (current != null && current.getSources() != null && !current.getSources().isEmpty()) {
            urlText.setText(current.getSources().get(0).getUrl());
        }
        // Name and colour are prefilled only from a rebranding config; otherwise the name stays
        // empty.
        if (current != null && current.isOverrider()) {
            nameText.setText(current.getAppName());
            color = current.getPrimaryColor();
        }
        showColor();
    }

    @Override
    int saveInBackground(String url, String name) {
        // An empty name falls back to the host part of the URL.
        String appName = TextUtils.isEmpty(name) ? Uri.parse(url).getHost() : name;
        SourceEntry entry = new SourceEntry();
        entry.setId(TextFormatUtils.toKey(url));
        entry.setUrl(url);
        entry.setName(appName);
        entry.setColor(color);
        entry.setCategory(countryManager.getCategory());
        entry.setEnabled(true);

        SourceGroup group = new SourceGroup();
        group.setOverrider(true);
        group.setAppName(appName);
        group.setPrimaryColor(color);
        group.setSources(Collections.singletonList(entry));
        AppConfig config = FavoriteIcons.convert(group);
        // convert returns this entry as an enabled source with origin FIREBASE; index 0 exists
        // because the group holds exactly one non-null entry.
        SourceInfo source = config.getSources().get(0);
        // The feed is checked before any store call, so a feed that fails this check leaves the
        // current config untouched.
        if (!readsFeed(source, url)) {
            return R.string.edit_source_error_invalid_feed;
        }
        countryManager.updateAppConfig(config);
        if (countryManager.getCategory() != null) {
            countryManager.persistSourceGroup(group, countryManager.getCategory());
        }
        countryManager.addDemoSource(source);
        sourceInfoManager.downloadArticles(null, true, false);
        return 0;
    }

    @Override
    void onSuccess() {
        int value = colorValue();
        // A colorValue of -1 leaves the Colorizer's colour unchanged.
        if (value != -1) {
            DaggerHelper.getAppComponent(this).getColorizer().setColor(value);
        }
        // CLEAR_TOP closes any screens above an existing MainActivity in the task instead of
        // stacking a second one.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
