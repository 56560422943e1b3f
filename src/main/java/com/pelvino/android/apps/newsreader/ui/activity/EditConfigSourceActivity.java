package com.pelvino.android.apps.newsreader.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvino.android.apps.newsreader.event.SourceInfoEvent;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.activity.ColorPickerActivity;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.EventBus;
import com.pelvino.android.commons.util.TextFormatUtils;
import com.pelvino.android.resources.R;

import timber.log.Timber;

/**
 * Adds a feed source by its URL, or edits the source named by the extra param_source_id (its name
 * and colour). A new source is kept only when the app's FeedParser reads its feed; it is stored
 * enabled, sent to AppConfigManager.addUserSource and posted as ITEMS_SAVED so that its articles
 * download.
 */
public class EditConfigSourceActivity extends BaseActivity {

    private static final int REQ_COLOR = 113;

    NewsDataManager feedManager;
    AppConfigManager countryManager;

    private EditText urlText;
    private EditText nameText;
    private View colorView;
    private View saveButton;
    /** The source being edited; null when adding. */
    private SourceInfo source;
    /** The colour as "#RRGGBB", or null when none is chosen. */
    private String color;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_config_source;
    }

    @Override
    public boolean isBackNavigationEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DaggerHelper.inject(this);
        super.onCreate(savedInstanceState);

        urlText = (EditText) findViewById(R.id.edit_source_url);
        nameText = (EditText) findViewById(R.id.edit_source_name);
        colorView = findViewById(R.id.edit_source_color);
        saveButton = findViewById(R.id.edit_source_save);
        colorView.setOnClickListener(v -> pickColor());
        saveButton.setOnClickListener(v -> save());

        String sourceId = getIntent().getStringExtra("param_source_id");
        if (!TextUtils.isEmpty(sourceId)) {
            source = feedManager.getSourceInfo(sourceId);
        }
        if (source != null) {
            setTitle(R.string.edit_source_title_edit);
            urlText.setText(source.getUrl());
            urlText.setEnabled(false);
            nameText.setText(source.getName());
            color = source.getColor();
        } else {
            setTitle(R.string.edit_source_title_add);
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
        if (source == null && TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.edit_source_error_empty_url, Toast.LENGTH_SHORT).show();
            return;
        }
        saveButton.setEnabled(false);
        new Thread(() -> {
            final int error = source == null ? addSource(url, name) : updateSource(name);
            runOnUiThread(() -> onSaved(error));
        }).start();
    }

    /**
     * Runs off the main thread. Returns 0 on success, else the message to show.
     */
    private int addSource(String url, String name) {
        SourceInfo info = new SourceInfo();
        info.setId(TextFormatUtils.toKey(url));
        info.setUrl(url);
        info.setName(TextUtils.isEmpty(name) ? Uri.parse(url).getHost() : name);
        info.setOrigin(SourceInfo.Origin.USER);
        info.setCategory(countryManager.getCategory());
        info.setEnabled(true);
        if (color != null) {
            info.setColor(color);
        }
        try {
            // getArticles() throws when the URL gives no readable feed.
            DaggerHelper.getNewsAppComponent(this).getFeedParser().parse(info, -1).getArticles();
        } catch (Exception e) {
            Timber.w(e, "Unable to read the feed at " + url);
            return R.string.edit_source_error_invalid_feed;
        }
        feedManager.updateSourceInfo(info);
        countryManager.addUserSource(info);
        EventBus.getInstance().post(new SourceInfoEvent(SourceInfoEvent.Type.ITEMS_SAVED, info.getId()));
        return 0;
    }

    private int updateSource(String name) {
        if (!TextUtils.isEmpty(name)) {
            source.setName(name);
        }
        feedManager.updateSourceInfo(source);
        if (color != null && !color.equals(source.getColor())) {
            feedManager.updateColor(source, color);
        }
        return 0;
    }

    private void onSaved(int error) {
        if (AppUtils.isActivityAlive(this)) {
            if (error == 0) {
                Toast.makeText(this, R.string.msg_saved_success, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                saveButton.setEnabled(true);
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
