package com.pelvino.android.apps.newsreader.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.activity.ColorPickerActivity;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.resources.R;

import timber.log.Timber;

/**
 * Shared part of the source editors: the url, name and colour views, the colour swatch (picked
 * with ColorPickerActivity) and the save button, which runs {@link #saveInBackground} on a thread.
 */
abstract class SourceEditorActivity extends BaseActivity {

    EditText urlText;
    EditText nameText;
    private View colorView;
    private View saveButton;
    private int colorRequest;
    /** The colour as "#RRGGBB", or null when none is chosen. */
    String color;

    /** Finds the views and wires the swatch and the save button; call after super.onCreate. */
    void bindViews(int colorRequest, int urlId, int nameId, int colorId, int saveId) {
        this.colorRequest = colorRequest;
        urlText = (EditText) findViewById(urlId);
        nameText = (EditText) findViewById(nameId);
        colorView = findViewById(colorId);
        saveButton = findViewById(saveId);
        colorView.setOnClickListener(v -> pickColor());
        saveButton.setOnClickListener(v -> save());
    }

    /** The chosen colour, or -1 when none. */
    int colorValue() {
        return color == null ? -1 : Colorizer.parseColor(color);
    }

    private void pickColor() {
        Intent intent = new Intent(this, ColorPickerActivity.class);
        int value = colorValue();
        if (value != -1) {
            intent.putExtra("extra_color", Colorizer.toHex(value));
        }
        startActivityForResult(intent, colorRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == colorRequest && resultCode == RESULT_OK && data != null) {
            color = data.getStringExtra("extra_color");
            showColor();
        }
    }

    void showColor() {
        int value = colorValue();
        colorView.setBackgroundColor(value != -1 ? value : getResources().getColor(R.color.commons_primary_color));
    }

    private void save() {
        final String url = urlText.getText().toString().trim();
        final String name = nameText.getText().toString().trim();
        // A disabled url field shows an edited source's URL: no check then.
        if (urlText.isEnabled() && TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.edit_source_error_empty_url, Toast.LENGTH_SHORT).show();
            return;
        }
        saveButton.setEnabled(false);
        new Thread(() -> {
            final int error = saveInBackground(url, name);
            runOnUiThread(() -> onSaved(error));
        }).start();
    }

    /**
     * Runs off the main thread. Returns 0 on success, else the message to show.
     */
    abstract int saveInBackground(String url, String name);

    /** Whether the app's FeedParser reads the feed of info (at url). Runs off the main thread. */
    boolean readsFeed(SourceInfo info, String url) {
        try {
            // getArticles() throws when the URL gives no readable feed.
            DaggerHelper.getNewsAppComponent(this).getFeedParser().parse(info, -1).getArticles();
            return true;
        } catch (Exception e) {
            Timber.w(e, "Unable to read the feed at " + url);
            return false;
        }
    }

    private void onSaved(int error) {
        if (AppUtils.isActivityAlive(this)) {
            if (error == 0) {
                onSuccess();
            } else {
                saveButton.setEnabled(true);
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Runs on the main thread once the save succeeded. */
    abstract void onSuccess();
}
