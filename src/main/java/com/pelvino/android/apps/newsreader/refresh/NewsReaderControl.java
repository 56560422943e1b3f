/*
 * Coordinates background refresh of news sources. It schedules a recurring alert job with the
 * Firebase job dispatcher, fetches remote config, downloads feeds for all sources or one source,
 * saves the parsed articles and then fills in missing thumbnails. The constructor builds three
 * executors, may schedule the alert job, registers with the event bus and turns the admin,
 * feed-management and demo activities on or off by app type. The repository, config manager and
 * parser fields are assigned only after the constructor returns, so no download or config method
 * may run before that. Downloads go through downloadArticles, which calls processSourceArticles
 * for each source and then queues a thumbnail pass on the single-thread executor; results are
 * announced as REFRESH_COMPLETED and THUMBNAILS_INSPECTION_FINISHED events, and resetControl shuts
 * the executors down and builds new ones.
 */
package com.pelvino.android.apps.newsreader.refresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pelvino.android.resources.R;
import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.NewsUpdateJobService;
import com.pelvino.android.apps.newsreader.thumbnail.FavoriteIcons;
import com.pelvino.android.apps.newsreader.thumbnail.ThumbnailFinder;
import com.pelvino.android.apps.newsreader.event.NewsReaderEvent;
import com.pelvino.android.apps.newsreader.event.SourceInfoEvent;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.parser.FeedParseResult;
import com.pelvino.android.apps.newsreader.parser.FeedParser;
import com.pelvino.android.apps.newsreader.parser.FeedParserException;
import com.pelvino.android.apps.newsreader.parser.InvalidFeedUrlException;
import com.pelvino.android.apps.newsreader.ui.activity.EditAppConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.activity.EditConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoAdminListActivity;
import com.pelvino.android.commons.injection.annotations.ApplicationContext;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.CollectionUtils;
import com.pelvino.android.commons.util.EventBus;
import com.pelvino.android.commons.util.NetworkUtils;

import timber.log.Timber;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

/**
 * Main control object for scheduling in-app refresh of news sources and update alerts.
 */
public class NewsReaderControl {

    /**
     * Shared holder for a pending deep link; this class only hands it out through getDeepLink() and
     * never reads or writes it.
     */
    private final AtomicReference<String> deepLink = new AtomicReference<>();
    private final SharedPreferences prefs;
    private final Context context;
    private final ThumbnailFinder thumbnailFetcher;
    private final FirebaseJobDispatcher jobDispatcher;
    private final EventBus eventBus;

    /**
     * Parser used by processSourceArticles; it is package-private so
     * NewsReaderControlMembersInjector can assign it after construction, and it is null until
     * then.
     */
    FeedParser feedParser;

    /**
     * Lazy handles assigned after construction; the private get* helpers resolve them on first
     * use, so each dependency is only created when a method first needs it.
     */
    Lazy<NewsDataManager> sourceRepositoryProvider;
    Lazy<ArticleRepository> articleRepositoryProvider;
    Lazy<AppConfigManager> remoteDataProvider;

    /**
     * Executor roles: poolExecutor (three threads) is only handed out through getPoolExecutor,
     * serialExecutor runs thumbnail passes one at a time, and pooledExecutor (two threads) runs
     * background downloads. AtomicReferences let resetControl swap in new pools while other
     * threads read them.
     */
    private final AtomicReference<ExecutorService> poolExecutor = new AtomicReference<>();
    private final AtomicReference<ExecutorService> serialExecutor = new AtomicReference<>();
    private final AtomicReference<ExecutorService> pooledExecutor = new AtomicReference<>();

    /**
     * Static, so it is shared by every instance; refreshData clears it in its finally block.
     */
    public static volatile boolean refreshing = false;
    /**
     * True while inspectMissingThumbnails runs; inspectMissingThumbnailsIfIdle reads it to avoid
     * starting a second pass alongside a running one.
     */
    private volatile boolean inspectingThumbnails = false;

    public NewsReaderControl(@ApplicationContext Context context, SharedPreferences prefs) {
        // Executors are built before the event bus registration below, because a delivered
        // SourceInfoEvent queues work on pooledExecutor.
        createExecutors();

        this.prefs = prefs;
        this.context = context;

        final OkHttpClient client = DaggerHelper.getNewsAppComponent(context).getOkHttpClient();
        this.thumbnailFetcher = new ThumbnailFinder(context, client);

        jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // The job is scheduled here only when alerts are enabled and no update time has been
        // recorded yet (-1); in every other case the constructor schedules nothing.
        if (FavoriteIcons.isNewsAlertEnabled(prefs)) {
            long last = FavoriteIcons.getLastUpdateTime(prefs);
            if (last == -1) {
                scheduleAlertJobFromPrefs();
            }
        }

        eventBus = EventBus.getInstance();
        eventBus.register(this);

        final NewsAppType appType = NewsAppType.getCurrent(context);
        final boolean adminBuild = appType == NewsAppType.ADMIN;
        final boolean demoBuild = appType == NewsAppType.DEMO;
        // Feed management is on for admin builds whatever the resource flag says, off for demo
        // builds, and otherwise follows nwsr_feature_feedsmanagement; e.g. a DEMO build ends up
        // with only EditAppConfigSourceActivity enabled.
        final boolean feedsBuild = adminBuild || (!demoBuild && context.getResources().getBoolean(R.bool.nwsr_feature_feedsmanagement));

        AppUtils.setComponentEnabled(context, EditConfigSourceActivity.class, feedsBuild);
        AppUtils.setComponentEnabled(context, SourceInfoAdminListActivity.class, adminBuild);
        AppUtils.setComponentEnabled(context, EditAppConfigSourceActivity.class, demoBuild);
    }

    public void scheduleAlertJobFromPrefs() {
        scheduleNewsAlertJob(FavoriteIcons.isWifiOnly(prefs));
    }

    /**
     * Schedules a recurring job for NewsUpdateJobService under the fixed tag "news_alerts";
     * setReplaceCurrent makes a second call replace the earlier job rather than add another, and
     * the job runs only while the device is idle and on the chosen network type.
     */
    public void scheduleNewsAlertJob(boolean wifi) {
        long timeInMillis = FavoriteIcons.getAlertFrequencyMillis(context, prefs);
        Timber.d("scheduleNewsAlertJob() called...frequencyInMillis: " + timeInMillis + ", wiFiOnly: " + wifi);

        // The frequency in milliseconds becomes a one-minute window in seconds, e.g. 3,600,000 ms
        // gives a window of 3600 to 3660 seconds; the int cast requires the frequency to fit in an
        // int number of seconds.
        int windowStart = (int) TimeUnit.MILLISECONDS.toSeconds(timeInMillis);
        int windowEnd = windowStart + 60;

        JobTrigger.ExecutionWindowTrigger window = Trigger.executionWindow(windowStart, windowEnd);

        // Wi-Fi-only is expressed as an unmetered-network constraint.
        int network = wifi ? Constraint.ON_UNMETERED_NETWORK : Constraint.ON_ANY_NETWORK;

        Timber.d("scheduling job...windowStart: " + windowStart + ", windowEnd: " + windowEnd + ", WiFi only? " + wifi);
        final Job job = jobDispatcher.newJobBuilder()
                .setService(NewsUpdateJobService.class)
                .setTag("news_alerts")
                .setRecurring(true)
                .setTrigger(window)
                .setLifetime(Lifetime.FOREVER)
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.DEVICE_IDLE, network)
                .build();

        // mustSchedule throws instead of returning a result code when the dispatcher cannot
        // schedule the job.
        jobDispatcher.mustSchedule(job);
    }

    public void cancelNewsAlertJob() {
        Timber.d("cancelNewsAlertJob() called");
        // Works only because it uses the same tag that scheduleNewsAlertJob gives the job.
        jobDispatcher.cancel("news_alerts");
    }

    public AtomicReference<String> getDeepLink() {
        return deepLink;
    }

    /**
     * Replaces all three executor references without shutting down the ones they held;
     * resetControl shuts those down before calling this.
     */
    protected void createExecutors() {
        poolExecutor.set(Executors.newFixedThreadPool(3));

        // background calls for processing are completed one at a time, in order.
        serialExecutor.set(Executors.newSingleThreadExecutor());

        pooledExecutor.set(Executors.newFixedThreadPool(2));
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    private ArticleRepository getArticleRepository() {
        return articleRepositoryProvider.get();
    }

    private AppConfigManager getRemoteDataManager() {
        return remoteDataProvider.get();
    }

    private NewsDataManager getSourceRepository() {
        return sourceRepositoryProvider.get();
    }

    public ExecutorService getPoolExecutor() {
        return poolExecutor.get();
    }

    /**
     * Runs its first steps on the calling thread: old articles are deleted and the ads config
     * applied before counting, so the count reflects the pruned table.
     */
    public void performAppStart() {
        Timber.d("performAppStart() called");

        // clean up old records...
        getArticleRepository().deleteOldArticles();

        getRemoteDataManager().applyAdsConfig();

        // With an empty table the first download runs on this thread until one source inserts
        // articles, then continues on the pooled executor; with existing articles all of it goes
        // to the background at once.
        if (getArticleRepository().countArticles() == 0) {
            // no articles yet: download until a source yields articles, then continue asynchronously
            downloadArticles(null, true, true);
        } else {
            // start async lifecycle...
            downloadArticlesAsync(null, true);
        }
    }

    public void fetchRemoteConfig() {
        Timber.d("fetchRemoteConfig() called");

        // The fetch runs on the config manager's own executor, not on any of this class's three
        // pools.
        getRemoteDataManager().getExecutor().execute(() -> fetchRemoteConfigValues());
    }

    private void fetchRemoteConfigValues() {
        final com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(AppUtils.isDebugBuild(context))
                .build();

        remoteConfig.setConfigSettings(settings);

        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // 12 * 60 * 60 = 43,200 seconds, i.e. cached values younger than 12 hours are used instead
        // of fetching again.
        final long expirationSeconds = 12 * 60 * 60;
        final Task<Void> fetchTask = remoteConfig.fetch(expirationSeconds);
        // Both listeners sit on the same task: on failure the complete listener logs "Fetch
        // failed" and the failure listener logs the exception as well.
        fetchTask.addOnCompleteListener(task -> onRemoteConfigFetched(remoteConfig, task));
        fetchTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Timber.e(e, "RemoteConfig: Error fetching configs");
            }
        });
    }

    /**
     * Fetched values only take effect after activateFetched; on a failed fetch the defaults or
     * earlier activated values stay in force.
     */
    private static void onRemoteConfigFetched(com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig, Task<Void> task) {
        if (task.isSuccessful()) {
            Timber.d("RemoteConfig: Fetch Succeeded");
            remoteConfig.activateFetched();
        } else {
            Timber.d("RemoteConfig: Fetch failed");
        }
    }

    /**
     * Runs synchronously on the caller's thread: a config refresh with one day passed as the
     * interval, a forced download of every source, then the last-update timestamp. It returns
     * false only if an exception escapes the inner try blocks, and REFRESH_COMPLETED is posted as
     * successful on both paths.
     */
    public boolean refreshData() {
        try {
            try {
                // look for updates to the app config
                if (getRemoteDataManager().refreshConfig(DateUtils.DAY_IN_MILLIS)) {
                    // A true result from refreshConfig is persisted as pref_newsapp_has_updates.
                    prefs.edit().putBoolean("pref_newsapp_has_updates", true).apply();
                }
            } catch (Exception e) {
                Timber.e(e, "Error attempting to refresh firebase data");
            }

            downloadArticles(null, true, false);

            try {
                FavoriteIcons.setLastUpdateTime(prefs, System.currentTimeMillis());
            } catch (Exception e) {
                Timber.e(e, "Error downloading articles");
            }

        } catch (Exception e) {
            Timber.e(e, "Error downloading articles");
            return false;

        } finally {
            // The finally block runs whether the steps above succeed or throw, so the flag is
            // always cleared and listeners always receive REFRESH_COMPLETED.
            refreshing = false;
            eventBus.post(new NewsReaderEvent(NewsReaderEvent.Type.REFRESH_COMPLETED).setSuccessful(true));
        }
        return true;
    }

    /**
     * Clears the source cache and the last-update preference, stops every executor and builds new
     * ones. shutdownNow interrupts running downloads and thumbnail passes and drops tasks still
     * queued on those executors.
     */
    public void resetControl() {
        try {
            getSourceRepository().clearCache();

            prefs.edit().remove("pref_last_news_update_time").apply();

            AppConfigManager remoteDataManager = getRemoteDataManager();
            final ExecutorService appConfigExecutor = remoteDataManager.getExecutor();
            if (appConfigExecutor != null) {
                appConfigExecutor.shutdownNow();
            }

            final ExecutorService pooledExecutor = getPooledExecutor();
            if (pooledExecutor != null) {
                pooledExecutor.shutdownNow();
            }

            final ExecutorService serialExecutor = getSerialExecutor();
            if (serialExecutor != null) {
                serialExecutor.shutdownNow();
            }

            // shutdown, not shutdownNow: a screen's load already running or queued still finishes.
            final ExecutorService poolExecutor = getPoolExecutor();
            if (poolExecutor != null) {
                poolExecutor.shutdown();
            }

            // New executors must be created after the shutdowns, because execute on a shut-down
            // executor throws RejectedExecutionException.
            createExecutors();
            remoteDataManager.initExecutor();

        } catch (Exception e) {
            // A failure in any step skips the rest, including createExecutors, and is only logged.
            Timber.e(e, "Error resetting NewsReaderControl");
        }
    }

    protected ExecutorService getSerialExecutor() {
        return serialExecutor.get();
    }

    protected ExecutorService getPooledExecutor() {
        return pooledExecutor.get();
    }

    /**
     * Background download that posts no REFRESH_COMPLETED event when it ends.
     */
    public void downloadArticlesAsync(final String sourceId, final boolean forceAll) {
        downloadArticlesInBackground(sourceId, forceAll, false);
    }

    public void downloadArticlesInBackground(final String sourceId, final boolean forceAll, final boolean notifyCompleted) {
        // Runs on the two-thread pooled executor, so at most two downloads run at the same time
        // and later calls wait in its queue.
        getPooledExecutor().execute(() -> downloadArticlesAndNotify(sourceId, forceAll, notifyCompleted));
    }

    private void downloadArticlesAndNotify(String sourceId, boolean forceAll, boolean notifyCompleted) {
        downloadArticles(sourceId, forceAll, false);

        // notify listeners that the refresh is completed
        if (notifyCompleted) {
            eventBus.post(new NewsReaderEvent(NewsReaderEvent.Type.REFRESH_COMPLETED).setSuccessful(true));
        }
    }

    /**
     * A null sourceId means every source from the repository; otherwise only that source, and only
     * if it is enabled. forceAll resets each source's last download time so isDownloadDue accepts
     * it. With async true, the loop stops after the first source that inserts articles and the
     * whole list is requested again in the background.
     */
    public void downloadArticles(String sourceId, boolean forceAll, boolean async) {

        Timber.d("downloadArticles() called with: " + sourceId + ", force: " + forceAll);
        try {
            List<SourceInfo> filtered = getSourcesToDownload(sourceId);

            if (!CollectionUtils.isEmpty(filtered)) {
                // The order is random on every call, so in async mode a different source may be
                // the one fetched on this thread.
                Collections.shuffle(filtered);

                final int max = filtered.size();
                int count = 0;

                for (SourceInfo info : filtered) {
                    // Only the in-memory value is reset here; processSourceArticles writes it back
                    // through updateSourceInfo even when the download then fails.
                    if (forceAll) {
                        info.setLastDownloadTime(-1L);
                    }
                    int inserted = processSourceArticles(info);
                    count++;
                    Timber.d("processing " + count + "/" + max);

                    // Passes are queued on the single-thread executor, so they run one after
                    // another; each still checks inspectingThumbnails, which matters only when
                    // inspectMissingThumbnails is already running on another thread.
                    getSerialExecutor().execute(() -> {
                        inspectMissingThumbnailsIfIdle(inserted);
                    });

                    // Example: with async true and sources shuffled to A, B, C, if A inserts 10
                    // articles this thread stops and A, B and C are all requested again on the
                    // pooled executor; A is then skipped unless forceAll resets its time, since it
                    // was downloaded moments ago.
                    if (async && inserted > 0) {
                        Timber.d("First run...continue downloading asynchronously");
                        downloadArticlesAsync(sourceId, forceAll); //start async download
                        break;  //break out of loop; it's going async...
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop for the remaining sources; it is logged and not
            // rethrown, so callers cannot tell a failed download from an empty one.
            Timber.e(e, "Error downloading articles for sourceId: " + sourceId);
        }
    }

    /**
     * Chooses how many articles the pass may try: 200 on Wi-Fi, otherwise 100 when this source
     * just inserted articles and 50 when it did not.
     */
    private void inspectMissingThumbnailsIfIdle(int count) {
        if (!this.inspectingThumbnails) {
            int threshold;
            if (AppUtils.isWifiConnected(context)) {
                threshold = 200;
            } else if (count > 0) {
                threshold = 100;
            } else {
                threshold = 50;
            }
            inspectMissingThumbnails(threshold);
        }
    }

    /**
     * Always returns a new mutable list, possibly empty, which the caller shuffles in place. The
     * single-source branch skips disabled sources; the all-sources branch does not check
     * isEnabled.
     */
    protected List<SourceInfo> getSourcesToDownload(String sourceId) {
        NewsDataManager repository = getSourceRepository();
        List<SourceInfo> filtered = new ArrayList<>();
        if (null == sourceId) {
            final List<SourceInfo> allSources = repository.getAllSources();
            if (!CollectionUtils.isEmpty(allSources)) {
                filtered.addAll(allSources);
            }
        } else {
            SourceInfo info = repository.getSourceInfo(sourceId);
            if (null != info && info.isEnabled()) {
                filtered.add(info);
            }
        }
        return filtered;
    }

    /**
     * Returns the number of articles saved: 0 when the download is not due, the feed yields no
     * articles or an error occurs. The source record is written back in the finally block on every
     * path, so timestamp and stale-flag changes are stored even when parsing fails.
     */
    private int processSourceArticles(SourceInfo source) {
        Timber.d("processArticles() called with: " + source);

        int count = 0;

        if (null != source) {

            try {
                // Not due means the last download was less than five minutes ago.
                if (isDownloadDue(source)) {

                    final FeedParseResult result = feedParser.parse(source, -1);
                    AppConfigManager remoteDataManager = getRemoteDataManager();

                    try {
                        // Exceptions thrown by parse itself reach the outer catch and are only
                        // logged; the stale handling below covers only the calls inside this
                        // block.
                        List<Article> articles = result.getArticles();

                        if (!CollectionUtils.isEmpty(articles)) {
                            Timber.d("Fetched " + CollectionUtils.size(articles) + " articles");

                            source.setStale(false);
                            source.setLastDownloadTime(System.currentTimeMillis());

                            getArticleRepository().saveArticles(articles);
                            count = articles.size();
                        }

                    } catch (FeedParserException e) {
                        Timber.w(e, "Error parsing articles for: " + source);

                        // A source is marked stale only while the device has a connection, so a
                        // failure while offline does not count against the feed.
                        if (NetworkUtils.isConnected()) {
                            source.setStale(true);
                            remoteDataManager.markSourceStale(source);
                        }

                    } catch (InvalidFeedUrlException e) {
                        Timber.w(e, "Error fetching articles from: " + source);

                        if (NetworkUtils.isConnected()) {
                            source.setStale(true);
                            remoteDataManager.markSourceStale(source);
                        }
                    }
                }

            } catch (Exception e) {
                Timber.e(e, "Error processing articles for: " + source);

            } finally {
                getSourceRepository().updateSourceInfo(source);
            }
        }
        return count;
    }

    /**
     * Works in batches of 25 articles missing thumbnails until at least max have been tried or
     * none remain. The limit is checked only after a whole batch, so with max 50 the count can
     * stop exactly at 50 or go past it by up to 24.
     */
    public void inspectMissingThumbnails(int max) {

        Timber.d("inspectMissingThumbnailArticles() called with max: " + max);

        inspectingThumbnails = true;

        int count = 0;
        long start = System.currentTimeMillis();

        try {
            ArticleRepository dao = getArticleRepository();

            while (true) {

                List<Article> articles = dao.getArticlesMissingThumbnails(25);
                if (!CollectionUtils.isEmpty(articles)) {

                    Timber.d("inspectMissingThumbnailArticles() :::: " + CollectionUtils.size(articles) + " urls to check...current count: " + count);

                    for (Article article : articles) {
                        //article with thumb == null but not "" are candidates for processing...
                        if (null == article.getThumbnailUrl()) {
                            count++;
                            // When configureAttachments fails with no network the exception ends
                            // the whole pass; a failure while connected leaves the thumbnail null,
                            // so that article can come back in a later batch.
                            if (thumbnailFetcher.configureAttachments(article)) {

                                if (null == article.getThumbnailUrl()) {
                                    article.setThumbnailUrl(""); // set to "" so we don't reprocess it...
                                }
                                dao.updateArticle(article);

                            } else if (!NetworkUtils.isConnected()) {
                                throw new IllegalStateException("no network");
                            }
                        }
                    }

                    if (count >= max) {
                        Timber.d("inspectMissingThumbnailArticles() :::: " + count + " items processed reached...");
                        break;
                    }

                } else {
                    Timber.d("inspectMissingThumbnailArticles() :::: no more items to process...");
                    break;
                }

            }

        } catch (Exception e) {
            Timber.e(e, "Error downloading articles");
        } finally {

            // Cleared in finally so an exception cannot leave later passes skipped for good; the
            // event is posted whether the pass completed or failed.
            inspectingThumbnails = false;

            long end = System.currentTimeMillis();
            long duration = end - start;

            Timber.d("inspectMissingThumbnailArticles() finished processing: " + count + " items in " + duration + "ms");

            eventBus.post(new NewsReaderEvent(NewsReaderEvent.Type.THUMBNAILS_INSPECTION_FINISHED));
        }
    }

    /**
     * For an enabled-sources change or a save it starts a forced background download of that
     * single source; events without a source id are ignored.
     */
    @com.squareup.otto.Subscribe
    public void onSourceInfoEvent(SourceInfoEvent event) {

        if (event.getType() == SourceInfoEvent.Type.ENABLED_SOURCES_CHANGED || event.getType() == SourceInfoEvent.Type.ITEMS_SAVED) {

            String sourceId = event.getSourceId();
            if (null != sourceId) {
                downloadArticlesAsync(sourceId, true);
            }
        }
    }

    /**
     * A last download time of 0 or less (never downloaded, or reset to -1 by forceAll) is always
     * due; otherwise the source is due once more than 300,000 ms, i.e. five minutes, have passed.
     */
    private boolean isDownloadDue(SourceInfo source) {
        final long last = source.getLastDownloadTime();
        final boolean firstDownload = last <= 0;
        if (firstDownload) {
            return true;
        } else {
            final long now = System.currentTimeMillis();
            return (now - last) > 300000L;
        }
    }

    public boolean isNewsAlertEnabled() {
        return FavoriteIcons.isNewsAlertEnabled(prefs);
    }
}
