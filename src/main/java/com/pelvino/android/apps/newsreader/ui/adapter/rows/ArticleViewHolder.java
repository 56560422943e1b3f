/*
 * Binds an Article to a list row. The row shows the date, an optional source label, the thumbnail,
 * dimming for read items and a bookmark toggle, and it has click handlers that open the URL or an
 * options bottom sheet. The constructor looks up every view once and then calls the overridable
 * sizeThumbnail. Because that call runs inside this constructor, an override runs before the
 * subclass's own fields are assigned. bind(Object) casts each entry to Article and delegates to
 * bindArticle. highlight works on the title text that binding already set, so it must run after
 * bindArticle.
 */
package com.pelvino.android.apps.newsreader.ui.adapter.rows;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import timber.log.Timber;
import com.pelvino.android.app.R;
import com.pelvino.android.apps.newsreader.thumbnail.FavoriteIcons;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.model.ArticleDetail;
import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.ui.drawer.ArticleNavigator;
import com.pelvino.android.apps.newsreader.ui.adapter.ArticleAdapter;
import com.pelvino.android.apps.newsreader.ui.fragment.ArticleOptionsBottomSheetDialogFragment;
import com.pelvino.android.apps.newsreader.ui.util.ImageLoader;
import com.pelvino.android.apps.newsreader.ui.util.ImageRequest;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.adapter.holder.BaseViewHolder;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.TextFormatUtils;

public class ArticleViewHolder extends BaseViewHolder {

    /**
     * Only assigned in this class; subclasses such as ArticleThumbnailHolder branch on it.
     */
    final boolean showThumbnail;
    final boolean showSource;
    final NewsDataManager articleControl;

    final ImageView thumbnailView;
    final TextView titleView;
    final TextView dateView;
    final TextView sourceView;
    /**
     * May be null when the layout has no container; bindArticle then dims thumbnailView itself.
     * bookmarkView and optionsView are likewise optional and null-checked.
     */
    private final View thumbnailContainer;
    private final ImageView bookmarkView;
    private final View optionsView;

    /**
     * Read from a boolean resource, so dimming of read items can differ between resource
     * configurations.
     */
    private final boolean readAlphaEnabled;

    public ArticleViewHolder(ArticleAdapter adapter, View view, NewsDataManager articleControl,
                             boolean showSource, boolean showThumbnail) {

        super(adapter, view);
        this.showThumbnail = showThumbnail;
        this.showSource = showSource;
        this.articleControl = articleControl;

        sourceView = (TextView) findView(R.id.item_source);
        titleView = (TextView) findView(R.id.title);
        bookmarkView = (ImageView) findView(R.id.item_bookmark);
        thumbnailContainer = findView(R.id.item_thumbnail_container);
        thumbnailView = (ImageView) findView(R.id.item_thumbnail);

        dateView = (TextView) findView(R.id.item_date_info_day);

        optionsView = findView(R.id.article_options);

        readAlphaEnabled = getResources().getBoolean(R.bool.nwsr_read_items_alpha_enabled);

        // Runs after the lookups because it uses thumbnailView.
        sizeThumbnail();

        // Stops the card from adding inner padding to keep content clear of its rounded corners.
        if (view instanceof CardView) {
            ((CardView) view).setPreventCornerOverlap(false);
        }
    }

    /**
     * Runs for every bind of a reused row, so each view's state and each listener is set again
     * here, never left from an earlier article.
     */
    public void bindArticle(Article article) {
        // Date
        dateView.setText(TextFormatUtils.formatDate(getActivity(), article.getDate()));

        // Source
        String itemSource = (showSource && article instanceof ArticleDetail)
                ? ((ArticleDetail) article).getSourceLabel() : null;

        // itemSource is null when showSource is off, when the article is not an ArticleDetail, or
        // when it has no label.
        if (itemSource != null) {
            sourceView.setVisibility(View.VISIBLE);

            String sourceColor = null;
            if (article instanceof ArticleDetail) {
                sourceColor = ((ArticleDetail) article).getSourceColor();
            }
            // A null or empty colour from the detail falls back to the adapter's colour for the
            // article's source id.
            sourceColor = TextUtils.isEmpty(sourceColor) ? ((ArticleAdapter) getAdapter()).colorForCategory(article.getSourceId()) : sourceColor;
            int color = Colorizer.parseColor(sourceColor);

            sourceView.setTextColor(color);
            sourceView.setText(itemSource);
        } else {
            sourceView.setVisibility(View.GONE);
        }

        // Thumbnail
        loadThumbnail(article);

        // Read and unread
        boolean isRead = article.isRead();
        // For example, a read article with dimming enabled gets 0.6. Every other case gets 1,
        // which also restores full opacity on a row that last showed a read article.
        float alpha = (readAlphaEnabled && isRead) ? 0.6f : 1f;
        // The title is parsed as HTML, so markup and entities in it render as styled text.
        titleView.setText(Html.fromHtml(article.getTitle()));
        titleView.setAlpha(alpha);
        if (thumbnailContainer != null) {
            thumbnailContainer.setAlpha(alpha);

        } else {
            thumbnailView.setAlpha(alpha);
        }


        // Bookmark
        if (bookmarkView != null) {
            Drawable icon = FavoriteIcons.getIcon(getActivity(), article.isFavorite());
            bookmarkView.setImageDrawable(icon);
            bookmarkView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("StaticFieldLeak")
                @Override
                public void onClick(View v) {
                    if (AppUtils.isActivityAlive(getActivity())) {
                        // The target state is taken from the article at click time, not at bind
                        // time.
                        final boolean favorite = !article.isFavorite();
                        // The repository write runs on a background thread; the icon and toast
                        // follow on the main thread.
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... voids) {
                                return saveFavorite(voids);
                            }

                            protected Boolean saveFavorite(Void... voids) {
                                getArticleRepository().setFavorite(article, favorite);
                                return Boolean.TRUE;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                onFavoriteSaved(result);
                            }

                            protected void onFavoriteSaved(Boolean result) {
                                super.onPostExecute(result);
                                final FragmentActivity activity = getActivity();
                                // Checked again because the activity may have finished while the
                                // write ran.
                                if (AppUtils.isActivityAlive(activity)) {
                                    Drawable icon = FavoriteIcons.getIcon(activity, favorite);
                                    // The icon reflects the requested state rather than re-reading
                                    // the article.
                                    bookmarkView.setImageDrawable(icon);
                                    Toast.makeText(activity,
                                            favorite ? R.string.added_to_favorites : R.string.removed_from_favorites,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute();
                    }
                }
            });
        }

        // Open
        itemView.setOnClickListener(view -> openArticle(article, view));

        // Show options...
        if (optionsView != null) {
            optionsView.setOnClickListener(view -> showOptions(article, view));
        }
    }

    /**
     * The host must be a BaseActivity whose navigator is an ArticleNavigator, otherwise the casts
     * throw.
     */
    private void openArticle(Article article, View view) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            ((ArticleNavigator) activity.getNavigator()).openUrl(article.getUrl());
        }
    }

    private void showOptions(Article article, View v) {
        ArticleOptionsBottomSheetDialogFragment bottomSheetDialogFragment
                = new ArticleOptionsBottomSheetDialogFragment();
        Bundle arguments = new Bundle();
        // The fragment has to read these arguments under the same key strings.
        arguments.putString("param_url", article.getUrl());

        arguments.putString("param_article_id", article.getId());
        arguments.putString("param_source_id", article.getSourceId());
        arguments.putString("param_article_title", article.getTitle());

        bottomSheetDialogFragment.setArguments(arguments);
        bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(),
                "article_options_dialog");
    }


    private ArticleRepository getArticleRepository() {
        // Resolved from the app component on each call rather than cached.
        return DaggerHelper.getNewsAppComponent(getActivity()).getArticlesControl();
    }

    protected void loadThumbnail(Article article) {
        ImageRequest req = ImageLoader.with(getContext());
        // Cancels any load still pending for this reused view, so an image for the previous
        // article cannot arrive after rebinding.
        req.clear(thumbnailView);

        if (!TextUtils.isEmpty(article.getThumbnailUrl())) {
            this.thumbnailView.setVisibility(View.VISIBLE);
            // Blanks the old picture while the new one loads.
            this.thumbnailView.setImageDrawable(null);
            req.load(article.getThumbnailUrl()).into(thumbnailView);

        } else {
            // A null or empty URL collapses the image entirely.
            thumbnailView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bind(Object entry) {
        bindArticle((Article) entry);
    }

    /**
     * Makes the thumbnail square with side row_height. For example, if that dimension resolves to
     * 72 px, both width and height become 72. The params object is changed in place.
     */
    protected void sizeThumbnail() {
        int size = getResources().getDimensionPixelSize(R.dimen.row_height);
        ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = layoutParams.height;
    }

    /**
     * Builds on whatever the title currently shows, so calling it twice stacks highlights until
     * the next bind resets the text.
     */
    public void highlight(String word) {
        Timber.d("highlightWord --> " + word);

        CharSequence text = titleView.getText();
        titleView.setText(TextFormatUtils.highlight(text, word));
    }
}
