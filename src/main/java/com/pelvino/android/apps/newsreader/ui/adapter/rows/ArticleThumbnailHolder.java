/*
 * A row holder variant whose thumbnail keeps the size set in the layout. When thumbnails are
 * turned off it still loads one for any article with a non-null thumbnail URL, and it hides the
 * image only when the URL is null.
 */
package com.pelvino.android.apps.newsreader.ui.adapter.rows;

import android.view.View;

import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.ui.adapter.ArticleAdapter;
import com.pelvino.android.apps.newsreader.ui.util.ImageLoader;

public class ArticleThumbnailHolder extends ArticleViewHolder {

    public ArticleThumbnailHolder(ArticleAdapter adapter, View view, NewsDataManager articlesControl,
                                  boolean showSource, boolean showThumbnail) {
        super(adapter, view, articlesControl, showSource, showThumbnail);
    }

    @Override
    protected void loadThumbnail(Article article) {
        // With thumbnails on, the base logic runs.
        if (showThumbnail) {
            super.loadThumbnail(article);
        } else if (article.getThumbnailUrl() != null) {
            thumbnailView.setVisibility(View.VISIBLE);
            ImageLoader.with(getContext()).load(article.getThumbnailUrl()).into(thumbnailView);
        } else {
            // INVISIBLE keeps the image's space in the row, unlike the base class's GONE, so the
            // row layout does not shift.
            thumbnailView.setVisibility(View.INVISIBLE);
        }
    }

    // The thumbnail keeps the size given by the layout
    @Override
    protected void sizeThumbnail() {
    }
}
