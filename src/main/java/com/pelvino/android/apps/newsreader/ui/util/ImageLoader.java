package com.pelvino.android.apps.newsreader.ui.util;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry point for image loads (over Glide).
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static ImageRequest with(Context context) {
        return new ImageRequest(Glide.with(context));
    }
}
