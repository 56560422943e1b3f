package com.pelvino.android.apps.newsreader.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.event.SourceInfoEvent;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.commons.util.EventBus;
import com.pelvino.android.commons.util.TextFormatUtils;
import com.pelvino.android.resources.R;

/**
 * Adds a feed source by its URL, or edits the source named by the extra param_source_id (its name
 * and colour). A new source is kept only when the app's FeedParser reads its feed; it is stored
 * enabled while fewer than the limit of enabled sources are, sent to AppConfigManager.addUserSource
 * and posted as ITEMS_SAVED so that its articles download.
 */
public class EditConfigSourceActivity extends SourceEditorActivity {

    private static final int REQ_COLOR = 113;

    NewsDataManager feedManager;
    AppConfigManager countryManager;

    /** The source being edited; null when adding. */
    private SourceInfo source;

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

        bindViews(REQ_COLOR, R.id.edit_source_url, R.id.edit_source_name, R.id.edit_source_color, R.id.edit_source_save);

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

    @Override
    int saveInBackground(String url, String name) {
        return source == null ? addSource(url, name) : updateSource(name);
    }

    private int addSource(String url, String name) {
        SourceInfo info = new SourceInfo();
        info.setId(TextFormatUtils.toKey(url));
        info.setUrl(url);
        info.setName(TextUtils.isEmpty(name) ? Uri.parse(url).getHost() : name);
        info.setOrigin(SourceInfo.Origin.USER);
        // Stored on while the limit that SourceInfoViewHolder.toggleSource keeps allows it.
        info.setEnabled(feedManager.getSelectedSources().size() < getResources().getInteger(R.integer.nwsr_feature_max_enabled_sources));
        // A source the admin adds belongs to the category being edited; a reader's own has none.
        if (NewsAppType.getCurrent(this) == NewsAppType.ADMIN) {
            info.setCategory(countryManager.getCategory());
        }
        if (color != null) {
            info.setColor(color);
        }
        if (!readsFeed(info, url)) {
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
        EventBus.getInstance().post(new SourceInfoEvent(SourceInfoEvent.Type.ITEMS_SAVED));
        return 0;
    }

    @Override
    void onSuccess() {
        Toast.makeText(this, R.string.msg_saved_success, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
