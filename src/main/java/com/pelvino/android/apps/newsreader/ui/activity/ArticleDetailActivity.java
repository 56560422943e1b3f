/*
 * Shows one article, found by id or URL from the launching intent, either in an offline fragment
 * or by handing it to the browser. onCreate reads and checks the extras, then loadArticle runs a
 * background lookup whose result drives the choice: browser, offline fragment, or an error toast
 * and finish. onDestroy cancels any pending lookup and marks the article read on a worker thread.
 * Back and up lead to the splash screen when this activity is the root of its task.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import javax.inject.Inject;

import com.crashlytics.android.answers.CustomEvent;
import com.pelvino.android.resources.R;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.model.ArticleDetail;
import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.ui.fragment.ArticleOfflineDetailFragment;
import com.pelvino.android.commons.ui.util.ActivityAsyncTask;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.NetworkUtils;
import timber.log.Timber;

/**
 * Activity which shows an Article detail.
 */
public class ArticleDetailActivity extends BaseNewsAppActivity {

    /**
     * Set only in showResult once a lookup succeeds, so it stays null while loading or after a
     * failure; getArticle exposes it.
     */
    protected ArticleDetail article;
    private String articleUrl;
    private String articleId;
    private TextView titleView;
    /**
     * Kept so a new loadArticle call or onDestroy can cancel a lookup still in flight.
     */
    private AsyncTask<Void, Void, Pair<ArticleDetail, Boolean>> loadTask;

    @Inject
    ArticleRepository articleRepository;

    @Inject
    SharedPreferences sharedPreferences;

    @Inject
    NewsDataManager newsDataManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        DaggerHelper.inject(this);


        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

        titleView = (TextView) findViewById(R.id.toolbar_article_title);

        articleUrl = getIntent().getStringExtra("param_url");
        articleId = getIntent().getStringExtra("param_article_id");

        // The screenshot demo extra replaces the id with the repository's first article; otherwise
        // at least one of id or URL must be present, or creation fails.
        if (getIntent().hasExtra("EXTRA_SCREENSHOT_DEMO_ID")) {
            articleId = articleRepository.getArticles().get(0).getId();
        } else if (TextUtils.isEmpty(articleId) && TextUtils.isEmpty(articleUrl)) {
            throw new IllegalArgumentException("Parameter PARAM_ARTICLE_ID  OR PARAM_URL must be specified!");
        }


        loadArticle();
    }


    public ArticleDetail getArticle() {
        return article;
    }

    @SuppressLint("StaticFieldLeak")
    public void loadArticle() {
        // Does nothing unless AppUtils reports the activity alive, so no task is started for a
        // finishing activity.
        if (AppUtils.isActivityAlive(this)) {
            // Cancels the previous lookup so two tasks cannot both post results into the same
            // screen.
            if (loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = new ActivityAsyncTask<Void, Void, Pair<ArticleDetail, Boolean>>(this) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (AppUtils.isActivityAlive(ArticleDetailActivity.this)) {
                        setTitleText(getString(R.string.loading));
                    }
                }

                @Override
                public View getEmptyView() {
                    // Uses this layout's empty view while the activity is alive, else the base
                    // task's default.
                    if (AppUtils.isActivityAlive(ArticleDetailActivity.this)) {
                        return findViewById(R.id.empty_view);
                    } else {
                        return super.getEmptyView();
                    }
                }

                @Override
                protected Pair<ArticleDetail, Boolean> doInBackground(Void... params) {
                    Pair<ArticleDetail, Boolean> response = null;
                    try {
                        // Looks up by id first and by URL only if that gives null and a URL was
                        // passed; any exception leaves the response null, which leads to the
                        // failure branch.
                        ArticleDetail detail = articleRepository.getArticleDetail(articleId);
                        if (detail == null && articleUrl != null) {
                            detail = articleRepository.getArticleDetailByUrl(articleUrl);
                        }

                        // Computed even for a null detail, where shouldLoadOriginal skips the URL
                        // check; the pair is only built when a detail was found.
                        boolean shouldLoadOriginal = shouldLoadOriginal(detail);

                        if (detail != null) {
                            response = new Pair<>(detail, shouldLoadOriginal);
                        }

                    } catch (Exception ex) {
                        Timber.d("Error while fetching the article: " + articleId);
                    }

                    return response;
                }

                @Override
                protected void onPostExecute(Pair<ArticleDetail, Boolean> result) {
                    showResult(result);
                }

                protected void showResult(Pair<ArticleDetail, Boolean> result) {
                    super.onPostExecute(result);
                    if (AppUtils.isActivityAlive(ArticleDetailActivity.this)) {
                        if (result != null) {

                            article = result.first;
                            if (article != null) {
                                Timber.d("article loaded --> " + article);
                                setTitleText(String.valueOf(Html.fromHtml(article.getTitle())));
                                supportInvalidateOptionsMenu();

                                // If original content is preferred, the browser setting picks
                                // browser or offline fragment; otherwise an empty description
                                // forces the browser. Example: offline-only reading on makes
                                // second false, so an article with a description opens the offline
                                // fragment.
                                if (result.second) {
                                    if (sharedPreferences.getBoolean("settings_articles_open_on_browser", false)) {
                                        openInBrowser(article);
                                    } else {
                                        showOfflineFallback();
                                    }
                                } else {
                                    if (TextUtils.isEmpty(article.getDescription())) {
                                        openInBrowser(article);
                                    } else {
                                        showOfflineDetail();
                                    }

                                }
                            }
                        } else {
                            // A null result (not found or lookup error) logs the URL as a custom
                            // event, shows a toast and closes the screen.
                            CustomEvent failedOpenArticle = new CustomEvent("FailedOpenArticle");
                            failedOpenArticle.putCustomAttribute("article_url", articleUrl);
                            getAnswers().logCustom(failedOpenArticle);

                            Toast.makeText(ArticleDetailActivity.this, R.string.error_oops_something_went_wrong, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }

            }.execute();
        }
    }

    private void openInBrowser(Article article) {
        AppUtils.openUrl(this, article.getUrl());
        // Finishes one second after launching the browser, with an alive check because the
        // activity may already be gone.
        new Handler().postDelayed(() -> finishIfAlive(), 1000);
    }

    private void finishIfAlive() {
        if (AppUtils.isActivityAlive(ArticleDetailActivity.this)) {
            finish();
        }
    }

    /**
     * True only when the resource flag is on, offline-only reading is off, the device is online,
     * and the article is null or has a valid URL; any one failing gives false.
     */
    private boolean shouldLoadOriginal(Article article) {
        return getResources().getBoolean(R.bool.nwsr_article_display_original_content_enabled) &&
                !sharedPreferences.getBoolean("settings_only_offline_reading", false) &&
                (AppUtils.isOnline(ArticleDetailActivity.this)) &&
                (article == null || NetworkUtils.isValidUrl(article.getUrl()));
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Replaces the holder's content and adds it to the back stack; commitAllowingStateLoss lets
     * the commit happen even if state was already saved before the async result arrived.
     */
    protected void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_holder, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }


    public void showOfflineDetail() {
        showFragment(new ArticleOfflineDetailFragment());
        CustomEvent readOffline = new CustomEvent("ReadOffline");
        getAnswers().logCustom(readOffline);
    }

    /**
     * Delegates to showOfflineDetail; it is the path taken when original content was preferred but
     * the browser setting is off.
     */
    public void showOfflineFallback() {
        showOfflineDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending lookup so its result is not delivered to a destroyed activity.
        if (loadTask != null) {
            Timber.d("Cancelling the LoadDataTask");
            loadTask.cancel(true);
        }

        // Marks the article read on a separate thread to keep the repository write off the main
        // thread; opens with only a URL are not marked.
        if (!TextUtils.isEmpty(articleId)) {
            new Thread() {
                @Override
                public void run() {
                    articleRepository.setArticleRead(articleId, true);
                }
            }.start();
        }
    }

    @Override
    protected void navigateUp() {
        // A task root (for example one opened straight from a link) goes to the splash screen
        // instead of leaving the app.
        if (isTaskRoot()) {
            returnToSplash();
        } else {
            super.navigateUp();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the whole activity rather than calling super, so Back does not pop the fragment
        // added by showFragment.
        if (isTaskRoot()) {
            returnToSplash();
        } else {
            finish();
        }
    }

    protected void returnToSplash() {
        Intent intent = new Intent(ArticleDetailActivity.this, NewsReaderSplashScreenActivity.class);
        // CLEAR_TOP reuses an existing splash instance in the task and removes activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isBackNavigationEnabled() {
        return true;
    }
}
