/*
 * Shows a list of articles in a RecyclerView: one source's articles when a source id is passed in
 * the arguments, all sources when it is absent, or the bookmarked articles when hosted by
 * ReadLaterListActivity. loadArticles reads the list from the repository on a background task and
 * hands it to ArticleAdapter, adding ad info when the list has items or filling the empty-state
 * view when it has none. Swipe-to-refresh and the empty-state refresh button start a separate
 * download task through NewsReaderControl. Bus events, moved onto the UI thread, trigger reloads
 * through a DelayedRefresher. Only one load task and one refresh task are kept: starting a new one
 * cancels the previous one, and both are cancelled when the view is destroyed.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.CustomEvent;
import timber.log.Timber;
import com.pelvino.android.resources.R;
import com.pelvino.android.apps.newsreader.event.NewsReaderEvent;
import com.pelvino.android.apps.newsreader.event.SourceInfoEvent;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;
import com.pelvino.android.apps.newsreader.ui.activity.EditConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.ReadLaterListActivity;
import com.pelvino.android.apps.newsreader.ui.adapter.ArticleAdapter;
import com.pelvino.android.commons.event.PrivateAdsEvent;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.fragment.BaseFragment;
import com.pelvino.android.commons.ui.util.ActivityAsyncTask;
import com.pelvino.android.commons.ui.util.DelayedRefresher;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.CollectionUtils;
import com.pelvino.android.commons.util.EventBus;
import com.pelvino.android.commons.util.TextFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticlesFragment extends BaseFragment {

    public ArticlesFragment() {
        super(R.layout.fragment_articles_list);
    }

    /**
     * Assigned in onActivityCreated before the adapter is built, because isGridLayout reads it to
     * tell the adapter which layout is in use.
     */
    private RecyclerView.LayoutManager layoutManager;

    private ArticleAdapter articleAdapter;

    /**
     * Every trigger ends in reloadArticles; the bus handlers call refreshNow for read and bookmark
     * changes and refreshDelayed for the other event types.
     */
    private DelayedRefresher refreshDelayer;

    /**
     * Package-private and filled by DaggerHelper.inject in onActivityCreated, so none of these
     * four may be used before that call.
     */
    NewsReaderControl newsReaderControl;
    ArticleRepository articleRepository;
    NewsDataManager sourceInfoDao;
    AppConfigManager adRepository;

    /**
     * The running load task, or null once a finished load has delivered its result to a live
     * activity; loadArticles cancels it before replacing it.
     */
    private AsyncTask<Void, Void, Pair<SourceInfo, List<Article>>> loadTask;

    /**
     * Null or empty when the fragment shows all sources; matchesSource then accepts every event,
     * and ads are requested under "all".
     */
    private String sourceId;

    /**
     * The running download task; each refreshSource call cancels and replaces it.
     */
    private AsyncTask<String, Void, Boolean> refreshTask;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Decided by the type of the host activity, so the answer is only meaningful while the
     * fragment is attached.
     */
    protected boolean isReadLaterList() {
        return getActivity() instanceof ReadLaterListActivity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection comes first so that the refresher, the adapter setup and any later load find
        // the repositories and the control already set.
        DaggerHelper.inject(this);
        // Registered here but unregistered only in onDestroy, so events can arrive after
        // onDestroyView; each handler first checks that the activity is alive.
        EventBus.getInstance().register(this);

        this.sourceId = getStringArgument("param_source_id");

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Each trigger ends in loadArticles, which rereads the local repository; 2000L is passed
        // as the refresher's setting.
        refreshDelayer = new DelayedRefresher(this::reloadArticles, 2000L);

        // This must come before the adapter is created, since isGridLayout below reads this field.
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);


        FragmentActivity activity = getActivity();
        // Source names are shown by default; inside MainActivity they are hidden unless the
        // argument "param_display_source" is true. For example, a MainActivity with no arguments
        // gets false.
        boolean displaySource = true;

        if (activity instanceof MainActivity) {
            Bundle bundle = getArguments();
            displaySource = false;
            if (bundle != null) {
                displaySource = bundle.getBoolean("param_display_source", false);
            }
        }

        this.articleAdapter = new ArticleAdapter(activity, displaySource, isGridLayout());

        recyclerView.setAdapter(articleAdapter);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.commons_accent_color));
        // A pull only downloads; the list itself is reloaded when later bus events lead to
        // loadArticles.
        refreshLayout.setOnRefreshListener(this::refreshRemote);
    }

    private void reloadArticles() {
        loadArticles();
    }

    private void refreshRemote() {
        refreshSource(false);
    }

    protected boolean isGridLayout() {
        return layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager;
    }

    /**
     * Subclasses may override this; isGridLayout accepts any GridLayoutManager or
     * StaggeredGridLayoutManager they return.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        FragmentActivity activity = getActivity();
        // Two vertical columns are used only when hosted by MainActivity and the
        // nwsr_main_articles_as_grid resource is true; every other case gets a single-column list.
        if (activity instanceof MainActivity && getResources().getBoolean(R.bool.nwsr_main_articles_as_grid)) {
            return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        } else {
            return new LinearLayoutManager(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up changes made while another screen was in front.
        loadArticles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both tasks are cancelled with interruption so their work stops with the view; their
        // result callbacks also check that the activity is alive.
        if (loadTask != null) {
            Timber.d("Cancelling the LoadDataTask for sourceId: " + sourceId);
            loadTask.cancel(true);
        }

        if (refreshTask != null) {
            Timber.d("Cancelling the RefreshTask for sourceId: " + sourceId);
            refreshTask.cancel(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadArticles() {

        // Only the newest load should deliver; an older, slower task could otherwise overwrite the
        // list with stale data.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new ActivityAsyncTask<Void, Void, Pair<SourceInfo, List<Article>>>(this) {

            @Override
            protected boolean isFailed(Pair<SourceInfo, List<Article>> result) {
                // A null pair or a null list counts as failed, while a non-null empty list counts
                // as empty rather than failed.
                return isInvalid(result);
            }

            @Override
            protected boolean isEmptyResult(Pair<SourceInfo, List<Article>> result) {
                return hasNoItems(result);
            }

            @Override
            protected Pair<SourceInfo, List<Article>> doInBackground(Void ... params) {
                // Stays null on any exception or when the repository returns a null list, so
                // onPostExecute leaves the adapter untouched.
                Pair<SourceInfo, List<Article>> result = null;
                try {
                    List<Article> items = fetchArticles();
                    SourceInfo sourceInfo = null;
                    // No source info is looked up for the all-sources or read-later case, so the
                    // empty state below is never filled there.
                    if (sourceId != null) {
                        sourceInfo = sourceInfoDao.getSourceInfo(sourceId);
                    }
                    if (items != null) {
                        result = new Pair<>(sourceInfo, items);
                    }
                } catch (Exception e) {
                    Timber.e(e, "Error loading articles for sourceId: " + sourceId);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Pair<SourceInfo, List<Article>> result) {
                super.onPostExecute(result);

                BaseActivity activity = (BaseActivity) getCurrentActivity();
                // When the activity is gone this returns before clearing loadTask, so
                // onDestroyView may later cancel the already finished task.
                if (!AppUtils.isActivityAlive(activity)) {
                    return;
                }

                loadTask = null;

                if (result == null) {
                    return;
                }

                SourceInfo sourceInfo = result.first;
                List<Article> items = result.second;

                // Works on a copy of the returned list; the adapter below receives a further copy.
                items = new ArrayList<>(items);

                if (!CollectionUtils.isEmpty(items)) {
                    // Example: a sourceId of null or "" asks for the ad info of "all", and a
                    // sourceId of "12" asks for "12".
                    String adSourceId = TextUtils.isEmpty(sourceId) ? "all" : sourceId;
                    articleAdapter.setAdInfo(adRepository.getAdInfo(adSourceId));
                } else if (sourceInfo != null) {
                    showEmptyState(activity, sourceInfo, getRootView());
                }

                // The adapter takes a List<Object>, so the articles are copied into one; an empty
                // list clears the items shown.
                articleAdapter.setItems(new ArrayList<Object>(items));
            }

            protected boolean isInvalid(Pair<SourceInfo, List<Article>> result) {
                return result == null || result.second == null;
            }

            protected boolean hasNoItems(Pair<SourceInfo, List<Article>> result) {
                return result != null && result.second != null && result.second.isEmpty();
            }

            @Override
            protected void onPreExecute() {
                // The base pre-execute step runs only while the adapter holds no items, so reloads
                // over a visible list skip it.
                if (articleAdapter.getItemCount() == 0) {
                    super.onPreExecute();
                }

                // hide the empty view buttons while loading
                View settingsButton = getRootView().findViewById(R.id.empty_view_settings_button);

                if (settingsButton != null) {
                    settingsButton.setVisibility(View.GONE);
                }

                View refreshButton = getRootView().findViewById(R.id.empty_view_refresh_button);
                if (refreshButton != null) {
                    refreshButton.setVisibility(View.GONE);
                }

                // The read-later screen replaces the empty-state image and text with its own.
                if (getCurrentActivity() instanceof ReadLaterListActivity) {
                    ((ImageView) getRootView().findViewById(R.id.empty_view_image))
                            .setImageResource(R.drawable.ic_watch_later_white_36dp);
                    ((TextView) getRootView().findViewById(R.id.empty_view_text))
                        .setText(R.string.read_later_list_empty);
                }
            }

        };

        // Runs on NewsReaderControl's pool executor rather than on AsyncTask's default one.
        loadTask.executeOnExecutor(newsReaderControl.getPoolExecutor());
    }

    /**
     * Fills the empty-state view with one of two actions. If the feeds-management feature is on
     * and the source is stale, it logs a "StaledSourceInfo" Answers event with the source's name,
     * URL and type, shows a settings button and shows a feedback link; otherwise it hides the link
     * and shows a refresh button. The load task's onPreExecute hides both buttons, so every load
     * starts from a clean state.
     */
    private void showEmptyState(BaseActivity activity, SourceInfo sourceInfo, View emptyView) {
        TextView letUsKnowTextView = (TextView) emptyView.findViewById(R.id.empty_view_text_let_us_know);

        if (activity.getResources().getBoolean(R.bool.nwsr_feature_feedsmanagement)
                && sourceInfo.isStale()) {

            CustomEvent staledSourceInfoEvent = new CustomEvent("StaledSourceInfo");
            staledSourceInfoEvent.putCustomAttribute("sourceinfo_name", sourceInfo.getName());
            staledSourceInfoEvent.putCustomAttribute("sourceinfo_url", sourceInfo.getUrl());
            staledSourceInfoEvent.putCustomAttribute("sourceinfo_type", String.valueOf(sourceInfo.getType()));
            activity.getAnswers().logCustom(staledSourceInfoEvent);

            View settingsButton = emptyView.findViewById(R.id.empty_view_settings_button);
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSourceSettings();
                    }
                });

            // The address is both the recipient of the email and the highlighted part of the link
            // text.
            String feedbackEmail = activity.getString(R.string.commons_feedback_email);

            letUsKnowTextView.setVisibility(View.VISIBLE);
            letUsKnowTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The activity is looked up again at click time, because the one captured
                        // when the view was built may no longer be alive.
                        FragmentActivity activity = getActivity();
                        if (AppUtils.isActivityAlive(activity)) {
                            String appName = AppUtils.getAppName(activity);
                            // The blank lines leave room for the user's message above a separator,
                            // which is followed by app and source details.
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("\n\n\n\n"); // padding
                            buffer.append("\n\n\n\n"); // padding
                            buffer.append("\n");
                            buffer.append("-----------------------------");
                            buffer.append("\n");

                            buffer.append("AppName: ").append(appName);
                            buffer.append("\n");
                            buffer.append("Version: ").append(AppUtils.getVersionName(activity));
                            buffer.append("\n");
                            buffer.append("BuildNumber: ").append(AppUtils.getBuildNumber(activity));
                            buffer.append("\n");
                            buffer.append("Source Name: ").append(sourceInfo.getName());
                            buffer.append("\n");
                            buffer.append("Source URL: ").append(sourceInfo.getUrl());
                            buffer.append("\n");
                            buffer.append("Source Type: ").append(sourceInfo.getType());
                            buffer.append("\n");

                            Intent intent = AppUtils.createEmailIntent();
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{feedbackEmail});
                            intent.putExtra(Intent.EXTRA_SUBJECT, appName
                                            + ": problem with '" + sourceInfo.getName() + "'");
                            intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
                            startActivity(intent);
                        }
                    }
                });

            // Shows error_let_us_know with the feedback address coloured in the primary colour.
            letUsKnowTextView.setText(TextFormatUtils.highlight(activity.getString(
                                            R.string.error_let_us_know, feedbackEmail),
                                            feedbackEmail,
                                            activity.getResources().getColor(R.color.commons_primary_color)));
        } else {
            letUsKnowTextView.setVisibility(View.GONE);

            View refreshButton = emptyView.findViewById(R.id.empty_view_refresh_button);
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the download time recorded on this in-memory source info, then
                        // asks for a forced download.
                        sourceInfo.setLastDownloadTime(-1);
                        // Forced, unlike the swipe gesture, which passes false.
                        refreshSource(true);
                    }
                });

        }
    }

    /**
     * Downloads the articles of sourceId in the background while the swipe spinner shows; the
     * displayed list is not reloaded here.
     */
    @SuppressLint("StaticFieldLeak")
    private void refreshSource(final boolean forceRefresh) {
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }

        // A plain AsyncTask run with execute, so it uses AsyncTask's default executor; the spinner
        // is turned on in onPreExecute and off in onRefreshDone.
        refreshTask = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String ... sourceIds) {
                return downloadInBackground(sourceIds);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onRefreshDone(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                refreshLayout.setRefreshing(true);
            }

            protected Boolean downloadInBackground(String ... sourceIds) {
                // The third argument is always false, and the result is always TRUE, so the
                // outcome of the download is not passed back.
                newsReaderControl.downloadArticles(sourceIds[0], forceRefresh, false);
                return Boolean.TRUE;
            }

            protected void onRefreshDone(Boolean result) {
                super.onPostExecute(result);
                // The spinner is turned off only while the activity is alive.
                if (AppUtils.isActivityAlive(getActivity())) {
                    refreshLayout.setRefreshing(false);
                }
            }
        };

        // For an all-sources list sourceId may be null and is passed to downloadArticles as it is.
        refreshTask.execute(sourceId);
    }

    private List<Article> fetchArticles() {
        if (isReadLaterList()) {
            // Read-later lists ignore sourceId and pass null to the bookmark query.
            return articleRepository.getBookmarkedArticles(null);
        }
        return articleRepository.getArticlesBySource(sourceId);
    }

    /**
     * Opens the source editor for this fragment's sourceId, and only while the activity is alive.
     */
    protected void openSourceSettings() {
        Activity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            Intent intent = new Intent(activity, EditConfigSourceActivity.class)
                .putExtra("param_source_id", sourceId);
            activity.startActivity(intent);
        }
    }

    /**
     * Article events come from here
     */
    @com.squareup.otto.Subscribe
    public void onArticleEvent(final com.pelvino.android.apps.newsreader.event.ArticleEvent event) {
        // The bus may call from any thread, so the work is posted to the UI thread; events that
        // arrive while no live activity exists are dropped.
        final Activity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        String forSourceId = event.getSourceId();
                        if (matchesSource(forSourceId)) {
                            // Reads and bookmark changes reload at once, while added, updated or
                            // removed items go through refreshDelayed; other event types are
                            // ignored.
                            if (event.getType() == com.pelvino.android.apps.newsreader.event.ArticleEvent.Type.ARTICLE_READ
                                || event.getType() == com.pelvino.android.apps.newsreader.event.ArticleEvent.Type.ARTICLE_BOOKMARK_CHANGED) {
                                // real time
                                Timber.d("onArticleEvent()...refreshNow...sourceId: " + sourceId);
                                refreshDelayer.refreshNow();
                            } else if (event.getType() == com.pelvino.android.apps.newsreader.event.ArticleEvent.Type.ITEMS_ADDED
                                    || event.getType() == com.pelvino.android.apps.newsreader.event.ArticleEvent.Type.ITEMS_UPDATED
                                    || event.getType() == com.pelvino.android.apps.newsreader.event.ArticleEvent.Type.ITEMS_REMOVED) {

                                Timber.d("onArticleEvent()...refreshDelayed...sourceId: " + sourceId);
                                refreshDelayer.refreshDelayed();
                            }
                        }
                    }
                });
        }
    }

    @com.squareup.otto.Subscribe
    public void onPrivateAdsEvent(final PrivateAdsEvent event) {
        Timber.d("onPrivateAdsEvent() called with: " + event);
        final Activity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only ADS_LOADED causes a reload, so newly loaded ads can reach the adapter
                    // through setAdInfo.
                    if (event.getType() == PrivateAdsEvent.Type.ADS_LOADED) {
                        refreshDelayer.refreshDelayed();
                    }
                }
            });
        }
    }

    /**
     * SourceInfo events come from here
     */
    @com.squareup.otto.Subscribe
    public void onSourceInfoEvent(final SourceInfoEvent event) {
        final Activity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        // The event id is turned into a String for the equals check against
                        // sourceId; for example, an id of 12 becomes "12".
                        if (matchesSource(String.valueOf(event.getSourceId()))) {
                            if (event.getType() == SourceInfoEvent.Type.ITEMS_UPDATED) {
                                refreshDelayer.refreshDelayed();
                            }
                        }
                    }
                });
        }
    }

    @com.squareup.otto.Subscribe
    public void onNewsReaderEvent(final NewsReaderEvent event) {
        final Activity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        // A finished thumbnail inspection reloads at once, and a completed refresh
                        // reloads through the delayed path.
                        if (event.getType() == NewsReaderEvent.Type.THUMBNAILS_INSPECTION_FINISHED) {
                            refreshDelayer.refreshNow();
                        } else if (event.getType() == NewsReaderEvent.Type.REFRESH_COMPLETED) {
                            refreshDelayer.refreshDelayed();
                        }
                    }
                });
        }
    }

    /**
     * Matches when this fragment shows all sources or the event names no source. Example: with
     * sourceId "12", ids "12" and null match and "7" does not; with sourceId null every id
     * matches.
     */
    protected boolean matchesSource(Object forSourceId) {
        return this.sourceId == null || forSourceId == null || forSourceId.equals(sourceId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        EventBus.getInstance().unregister(this);
    }
}
