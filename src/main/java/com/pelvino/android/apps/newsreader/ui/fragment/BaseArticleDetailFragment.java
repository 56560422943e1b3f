/*
 * Shared base for article detail screens, which must be hosted by ArticleDetailActivity. It
 * injects the control and the repository, and it listens on the event bus only while resumed. It
 * builds a menu whose edit-source, open-in-browser and share entries appear only when the activity
 * holds an article. shareArticle builds the subject and text of a share intent from the app label,
 * the title, the URL, a footer and an optional suffix.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelvino.android.resources.R;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.model.ArticleDetail;
import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;
import com.pelvino.android.apps.newsreader.ui.activity.ArticleDetailActivity;
import com.pelvino.android.apps.newsreader.ui.activity.EditConfigSourceActivity;
import com.pelvino.android.commons.ui.fragment.BaseFragment;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.EventBus;

public abstract class BaseArticleDetailFragment extends BaseFragment {

    /**
     * Package-private and filled by DaggerHelper.inject in onActivityCreated.
     */
    NewsReaderControl newsReaderControl;
    ArticleRepository articleRepository;

    protected BaseArticleDetailFragment(int layoutId) {
        super(layoutId);
        // Needed so the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host check runs before injection, and the cast in getDetailActivity relies on it.
        if (!(getActivity() instanceof ArticleDetailActivity)) {
            throw new IllegalStateException("This fragment can only be attached to a ArticleDetailActivity type");
        }
        DaggerHelper.inject(this);
    }

    protected ArticleDetailActivity getDetailActivity() {
        return (ArticleDetailActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so subscriber methods in subclasses
        // get events only while the fragment is resumed.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_article_detail, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        ArticleDetailActivity activity = getDetailActivity();
        if (AppUtils.isActivityAlive(activity)) {
            ArticleDetail article = activity.getArticle();

            MenuItem item = menu.findItem(R.id.action_edit_feedsource);
            // With no article, edit, read-full and share are all hidden; edit also needs the
            // nwsr_feature_feedsmanagement resource to be true.
            item.setVisible(article != null && activity.getResources().getBoolean(R.bool.nwsr_feature_feedsmanagement));

            menu.findItem(R.id.action_read_full_article).setVisible(article != null);
            menu.findItem(R.id.action_share).setVisible(article != null);
        }
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled branch needs a live activity and a non-null article and returns true;
        // anything else falls through to super.
        ArticleDetailActivity activity = getDetailActivity();
        if (AppUtils.isActivityAlive(activity)) {

            final Article article = activity.getArticle();

            if (item.getItemId() == R.id.action_edit_feedsource && article != null) {
                Intent intent = new Intent(activity, EditConfigSourceActivity.class)
                    .putExtra("param_source_id", article.getSourceId());
                activity.startActivity(intent);
                return true;
            } else if (item.getItemId() == R.id.action_read_full_article && article != null) {
                Intent intent = AppUtils.createBrowserIntent(article.getUrl());
                activity.startActivity(intent);
                return true;
            } else if (item.getItemId() == R.id.action_share && article != null) {
                Intent shareIntent = AppUtils.createShareIntent();

                // Html.fromHtml strips markup from the title and String.valueOf turns the result
                // into plain text; the title is included in the text.
                shareArticle(activity, shareIntent, String.valueOf(Html.fromHtml(article.getTitle())), article.getUrl(),
                                AppUtils.getShareFooter(activity), true);

                activity.startActivity(shareIntent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Example: a title "Rain", URL "u", label "App", footer "F" and suffix "S" give the subject
     * "App: Rain" and the text 'Rain - u  via "App"  F S'. With includeArticleTitle false the text
     * starts at the URL.
     */
    protected void shareArticle(Activity activity, Intent intent, String articleTitle,
                                String articleUrl, String shareFooter,
                                boolean includeArticleTitle) {

        // The application label names the app in both the subject and the text.
        String userFeedlyName = (String) activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo());

        intent.putExtra(Intent.EXTRA_SUBJECT, userFeedlyName + ": " + articleTitle);

        StringBuffer shareBuffer = new StringBuffer();
        if (includeArticleTitle) {
            shareBuffer.append(articleTitle);
            shareBuffer.append(" - ");
        }
        shareBuffer.append(articleUrl);
        shareBuffer.append("  ");
        shareBuffer.append("via \"");
        shareBuffer.append(userFeedlyName);
        shareBuffer.append("\"  ");
        shareBuffer.append(shareFooter);

        String shareSuffix = activity.getResources().getString(R.string.commons_share_suffix);

        // The suffix and its separating space are added only when the string resource is
        // non-empty.
        if (!TextUtils.isEmpty(shareSuffix)) {
            shareBuffer.append(" ");
            shareBuffer.append(shareSuffix);
        }

        intent.putExtra(Intent.EXTRA_TEXT, shareBuffer.toString());
    }

}
