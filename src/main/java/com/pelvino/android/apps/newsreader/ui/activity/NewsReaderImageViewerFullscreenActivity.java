/*
 * Reads an image path from the launching intent, decodes that file into a Bitmap and shows it
 * scaled to fit on black in an ImageView that fills the screen; a tap on the image, or a failed
 * decode, closes the activity.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Shows the image file at the path in INTENT_PARAM_PATH over the whole screen; a tap closes it.
 */
public class NewsReaderImageViewerFullscreenActivity extends Activity {

    public static final String INTENT_PARAM_PATH = "INTENT_PARAM_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(INTENT_PARAM_PATH);
        // A missing or empty path skips decoding, and decodeFile returns null for a file it cannot
        // read, so both cases reach the finish below.
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            finish();
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView);
    }
}
