/*
 * Shows a stored article's detail page. When the activity is created, it injects dependencies and
 * reads the ArticleDetail from the hosting detail activity. It then fills in the date, the title
 * and the HTML body, reveals a button that opens the article URL, and loads a header picture. The
 * header picture walks the attachment list through one shared iterator, moving to the next
 * attachment whenever a load fails. Tapping the header opens a video URL through the system, or
 * saves an image to the cache directory in the background and passes that file path to the image
 * viewer.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvino.android.resources.R;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.model.ArticleDetail;
import com.pelvino.android.apps.newsreader.model.Attachment;
import com.pelvino.android.apps.newsreader.ui.adapter.AttachmentsAdapter;
import com.pelvino.android.apps.newsreader.ui.util.ImageLoader;
import com.pelvino.android.apps.newsreader.ui.util.ImageRequest;
import com.pelvino.android.commons.ui.util.ActivityAsyncTask;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.TextFormatUtils;

import timber.log.Timber;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ArticleOfflineDetailFragment extends BaseArticleDetailFragment {

    public ArticleOfflineDetailFragment() {
        // The layout resource is handed to BaseArticleDetailFragment, which inflates it; findView
        // below looks up views in that layout.
        super(R.layout.fragment_article_offiline_detail);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup injections
        DaggerHelper.inject(this);

        // Everything below depends on the activity supplying an article; when it returns null, no
        // field is filled and the read-full-article button stays in its layout state.
        final ArticleDetail detail = getDetailActivity().getArticle();
        if(detail != null) {
            TextView dateText = (TextView) findView(R.id.date);
            TextView titleText = (TextView) findView(R.id.title);

            final View actionButton = findView(R.id.read_full_article_button);
            // The button is made visible only inside this branch, so it appears only when a detail
            // exists.
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(v -> openArticleUrl(detail, v));

            dateText.setText(TextFormatUtils.formatDate(getActivity(), detail.getDate()));
            // The title passes through Html.fromHtml, so markup in it is shown as styled text
            // rather than as raw tags.
            titleText.setText(Html.fromHtml(detail.getTitle()));
            showDetail(detail);

            showHeaderPicture(detail);
        }
    }

    private void openArticleUrl(ArticleDetail detail, View anchor) {
        if(detail != null) {
            String url = detail.getUrl();

            // An ACTION_VIEW intent with the parsed URL lets the system choose which installed app
            // handles the link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getActivity().startActivity(intent);
        }
    }

    private void showHeaderPicture(Article article) {
        ImageView imageView = (ImageView) findView(R.id.news_detail_header_picture);

        List<Attachment> attachments = article.getAttachments();
        if(attachments != null && imageView != null) {
            loadHeaderImage(imageView, attachments.iterator());
        }
    }

    /**
     * Each call takes at most one element from the shared iterator, and a failed load calls this
     * method again with the same iterator; with attachments A, B, C where A fails, B is requested
     * next. Once the iterator is exhausted, nothing is loaded and the chain stops.
     */
    protected void loadHeaderImage(ImageView imageView, Iterator<Attachment> attachmentIterator) {
        ImageRequest request = ImageLoader.with(getActivity());
        // Clears any earlier request on this view before a new attachment is tried.
        request.clear(imageView);

        Attachment attachment = (attachmentIterator.hasNext()) ? attachmentIterator.next() : null;
        if(attachment != null) {
            final String url = attachment.getUrl();

            // The play overlay is set on every attempt, so falling back from a video attachment to
            // an image attachment hides it again.
            if(attachment.getType() == Attachment.Type.VIDEO) {
                findView(R.id.detail_media_play_button).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.detail_media_play_button).setVisibility(View.GONE);
            }

            // The click listener is bound before the load finishes, and a later fallback attempt
            // replaces it with the next attachment.
            imageView.setOnClickListener(v -> onAttachmentClick(attachment, v));

            request.load(url).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(final Drawable resource, final com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                    imageView.setImageDrawable(resource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);

                    Timber.d("trying another attachment...");
                    // Retrying from inside the failure callback keeps the attempts sequential:
                    // only one header load is in flight at a time.
                    loadHeaderImage(imageView, attachmentIterator);
                }
            });
        }
    }

    private void onAttachmentClick(Attachment attachment, View v) {
        openAttachment(attachment);
    }

    @SuppressLint("StaticFieldLeak")
    public void openAttachment(Attachment attachment) {
        Activity activity = getActivity();
        // Does nothing when the activity is no longer alive; it is also captured by the background
        // task below.
        if (AppUtils.isActivityAlive(activity)) {
            final String url = attachment.getUrl();

            // Only VIDEO and IMAGE are handled; any other attachment type leaves this switch with
            // no action.
            switch (attachment.getType()) {
                case VIDEO:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                    break;
                case IMAGE:
                    // image
                    ActivityAsyncTask<Void, Void, String> asyncTask = new ActivityAsyncTask<Void, Void, String>(activity) {
                        @Override
                        protected String doInBackground(Void... voids) {
                            return saveImageToCache(voids);
                        }

                        protected String saveImageToCache(Void... voids) {
                            try {
                                // Any failure in the download or the decode surfaces as an
                                // exception here, is logged, and turns into a null result.
                                Bitmap bitmap = ImageLoader.with(activity)
                                                                .asBitmap()
                                                                .load(url)
                                                                .submit()
                                                                .get();
                                // The millisecond timestamp in the name gives each tap its own
                                // file in the cache directory.
                                File file = new File(activity.getCacheDir(), "temp_image_" + System.currentTimeMillis() + ".png");
                                // The path is returned only when the saver reports success;
                                // otherwise execution falls through to return null.
                                if(AppUtils.BitmapSaver.save(bitmap, file.getAbsolutePath())) {
                                   return file.getAbsolutePath();
                                }
                            } catch (Exception e) {
                                Timber.e(e, "Unable to load image");
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String imagePath) {
                            openSavedImage(imagePath);
                        }

                        protected void openSavedImage(String result) {
                            super.onPostExecute(result);
                            Timber.d("Result for opening image:" + result);
                            // A null or empty path, from either a failed download or a failed
                            // save, leads to the error toast instead of the viewer.
                            if (!TextUtils.isEmpty(result)) {
                                AttachmentsAdapter.openImageViewer(activity, result);
                            } else {
                                Toast.makeText(activity, R.string.unable_to_perform_operation, Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    asyncTask.execute();
                    break;
            }
        }
    }

    protected void showDetail(ArticleDetail articleDetail) {
        final View contentView = populateContent(articleDetail);
        contentView.setTag(null);
        contentView.setVisibility(View.VISIBLE);
    }

    private View populateContent(ArticleDetail article) {
        TextView contentView = (TextView) findView(R.id.content);

        // The description is inserted unescaped inside a font tag that forces black text. For
        // example, description "Hi" with source label "X" yields "...Hi <p> <b>Source:</b>
        // <i>X</i></p> </font>...".
        String html = "<?xml version='1.0' encoding='utf-8'?><html><body><font color=\"#000000\">" + article.getDescription();

        if(!TextUtils.isEmpty(article.getSourceLabel())) {
            html += " <p> <b>Source:</b> <i>" +article.getSourceLabel() + "</i></p>";

        }

        html += " </font> </body></html>";

        contentView.setText(Html.fromHtml(html));
        // LinkMovementMethod makes anchor links in the rendered body respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        return contentView;
    }
}
