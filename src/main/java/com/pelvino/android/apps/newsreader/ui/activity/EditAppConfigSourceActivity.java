package com.pelvino.android.apps.newsreader.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.AppConfig;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;
import com.pelvino.android.apps.newsreader.remote.model.SourceEntry;
import com.pelvino.android.apps.newsreader.remote.model.SourceGroup;
import com.pelvino.android.apps.newsreader.thumbnail.FavoriteIcons;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.activity.ColorPickerActivity;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.TextFormatUtils;
import com.pelvino.android.resources.R;

import java.util.Collections;

import timber.log.Timber;

/**
 * DEMO builds: makes the app's config from one feed URL (taken from the deep link's data when
 * given), an app name and a colour. Save checks the feed with the app's FeedParser, makes the
 * config the current one, sends its source to AppConfigManager.addDemoSource, downloads its
 * articles and opens the main screen.
 */
public class EditAppConfigSourceActivity extends BaseActivity {

    private static final int REQ_COLOR = 114;

    AppConfigManager countryManager;
    NewsReaderControl sourceInfoManager;

    private EditText urlText;
    private EditText nameText;
    private View colorView;
    private View saveButton;
    /** The colour as "#RRGGBB", or null when none is chosen. */
    private String color;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_app_config_source;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DaggerHelper.inject(this);
        super.onCreate(savedInstanceState);
        setTitle(R.string.appconfig_title);

        urlText = (EditText) findViewById(R.id.edit_appconfig_url);
        nameText = (EditText) findViewById(R.id.edit_appconfig_name);
        colorView = findViewById(R.id.edit_appconfig_color);
        saveButton = findViewById(R.id.edit_appconfig_save);
        colorView.setOnClickListener(v -> pickColor());
        saveButton.setOnClickListener(v -> save());

        Uri data = getIntent().getData();
        AppConfig current = countryManager.getAppConfig();
        if (data != null) {
            urlText.setText(data.toString());
        } else if (current != null && current.getSources() != null && !current.getSources().isEmpty()) {
            urlText.setText(current.getSources().get(0).getUrl());
        }
        if (current != null && current.isOverrider()) {
            nameText.setText(current.getAppName());
            color = current.getPrimaryColor();
        }
        showColor();
    }

    private void pickColor() {
        Intent intent = new Intent(this, ColorPickerActivity.class);
        int value = color == null ? -1 : Colorizer.parseColor(color);
        if (value != -1) {
            intent.putExtra("extra_color", Colorizer.toHex(value));
        }
        startActivityForResult(intent, REQ_COLOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_COLOR && resultCode == RESULT_OK && data != null) {
            color = data.getStringExtra("extra_color");
            showColor();
        }
    }

    private void showColor() {
        int value = color == null ? -1 : Colorizer.parseColor(color);
        colorView.setBackgroundColor(value != -1 ? value : getResources().getColor(R.color.commons_primary_color));
    }

    private void save() {
        final String url = urlText.getText().toString().trim();
        final String name = nameText.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.edit_source_error_empty_url, Toast.LENGTH_SHORT).show();
            return;
        }
        saveButton.setEnabled(false);
        new Thread(() -> {
            final int error = saveConfig(url, name);
            runOnUiThread(() -> onSaved(error));
        }).start();
    }

    /**
     * Runs off the main thread. Returns 0 on success, else the message to show.
     */
    private int saveConfig(String url, String name) {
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
        SourceInfo source = config.getSources().get(0);
        try {
            // getArticles() throws when the URL gives no readable feed.
            DaggerHelper.getNewsAppComponent(this).getFeedParser().parse(source, -1).getArticles();
        } catch (Exception e) {
            Timber.w(e, "Unable to read the feed at " + url);
            return R.string.edit_source_error_invalid_feed;
        }
        countryManager.updateAppConfig(config);
        if (countryManager.getCategory() != null) {
            countryManager.persistSourceGroup(group, countryManager.getCategory());
        }
        countryManager.addDemoSource(source);
        sourceInfoManager.downloadArticles2(null, true, false);
        return 0;
    }

    private void onSaved(int error) {
        if (AppUtils.isActivityAlive(this)) {
            if (error == 0) {
                int value = color == null ? -1 : Colorizer.parseColor(color);
                if (value != -1) {
                    DaggerHelper.getAppComponent(this).getColorizer().setColor(value);
                }
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else {
                saveButton.setEnabled(true);
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
