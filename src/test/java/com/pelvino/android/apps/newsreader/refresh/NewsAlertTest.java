/*
 * Exercises news alerts end to end under Robolectric. A MockWebServer serves feeds from a
 * path-to-body map, and a usa category is seeded with one source pointing at /feed. In the first
 * test, the app start stores two articles, then the feed gains a third. Running the scheduled job
 * must store it and post one notification for it, and a second run must post none. The second test
 * checks that the drawer's test item posts a notification summing up the two stored articles.
 */
package com.pelvino.android.apps.newsreader.refresh;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.pelvino.android.apps.newsreader.NewsUpdateJobService;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;
import com.pelvino.android.resources.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * News alerts: the background job and the drawer's test notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAlertTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Map<String, String> feeds = new HashMap<>();
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // The map is handed over before it is filled. Later puts to it change what the server
        // answers, which the job run relies on to see the third article.
        TestSupport.serve(server, feeds);
        feeds.put("/feed", TestSupport.rss(server.url("/").toString(), "One", "Two"));
        TestSupport.seed(TestSupport.seedWithCategory("usa", new String[]{"s1", "Daily", server.url("/feed").toString()}));
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @Test
    public void theAlertJobDownloadsNewArticlesAndTellsOfThemOnce() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_newsapp_category", "usa").commit();
        Activity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class).setup().get();
        ArticleRepository articles = DaggerHelper.getNewsAppComponent(splash).getArticlesControl();
        // Waits until the start's own download has stored the two feed items.
        TestSupport.waitFor(() -> articles.countArticles() == 2);
        DaggerHelper.getNewsAppComponent(splash).getNewsReaderControl().scheduleAlertJobFromPrefs();
        // The job's tag is used again in runJob to find the worker threads to join.
        Job job = FirebaseJobDispatcher.getScheduledJob("news_alerts");
        // The start's own downloads end before the feed changes, so the job is the one to store the new article.
        long[] quiet = {-1, System.currentTimeMillis()};
        TestSupport.waitFor(() -> {
            if (server.getRequestCount() != quiet[0]) {
                quiet[0] = server.getRequestCount();
                quiet[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quiet[1] > 1500;
        });

        // Three is listed first, ahead of the two already stored, so it is the only article the
        // job finds new.
        feeds.put("/feed", TestSupport.rss(server.url("/").toString(), "Three", "One", "Two"));
        runJob(job);
        assertEquals(3, articles.countArticles());
        // Exactly one notification is posted, and its text is the new article's title.
        assertEquals(1, notifications.getAllNotifications().size());
        assertEquals("Three", shadowOf(notifications.getAllNotifications().get(0)).getContentText().toString());

        // Clears the posted notifications so the second run can be checked for posting none.
        // Articles already reported must not be reported again.
        manager.cancelAll();
        runJob(job);
        assertEquals(0, notifications.getAllNotifications().size());
    }

    @Test
    public void theDrawersTestItemPostsANotification() {
        // Starts the app with usa as the category, then waits for the two feed articles before
        // using the drawer.
        MainActivity main = TestSupport.startApp("usa", MainActivity.class);
        TestSupport.waitFor(() -> DaggerHelper.getNewsAppComponent(main).getArticlesControl().countArticles() == 2);

        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_test_notications, 0);

        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getAllNotifications().get(0);
        // The title counts the two stored articles.
        assertEquals("2 new articles", shadowOf(notification).getContentTitle().toString());
    }

    /** Runs the job's service as the dispatcher would and waits for its work to end. */
    private static void runJob(Job job) throws InterruptedException {
        // Creates the service through its lifecycle as the system would. A true return from
        // onStartJob means the work goes on in the background.
        NewsUpdateJobService service = Robolectric.setupService(NewsUpdateJobService.class);
        assertTrue(service.onStartJob(job));
        // Joins each live thread named after the job's tag, for up to 20 seconds each. A thread
        // that has already ended is not in the snapshot, so it is skipped.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (job.getTag().equals(thread.getName())) {
                thread.join(20000);
            }
        }
        TestSupport.waitFor(() -> true);
    }
}
