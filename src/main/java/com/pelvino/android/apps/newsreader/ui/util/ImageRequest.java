package com.pelvino.android.apps.newsreader.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Image loads for one context, over Glide's RequestManager.
 */
public class ImageRequest {

    private final RequestManager manager;

    ImageRequest(RequestManager manager) {
        this.manager = manager;
    }

    public RequestBuilder<Drawable> load(String url) {
        return manager.load(url);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return manager.asBitmap();
    }

    /** Cancels a pending load into the view and frees its image. */
    public void clear(View view) {
        manager.clear(view);
    }

    /** Readies a reused image view for a new load: the same as clear. */
    public void into(ImageView view) {
        clear(view);
    }
}
