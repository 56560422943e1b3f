/*
 * Robolectric tests of the settings screen: scheduling the news-alert job, changing the country,
 * and opening articles in the browser. setUp cancels any "news_alerts" job, serves a one-item
 * feed, and seeds "usa" and "deu" configs with one source each. Helpers find the preference
 * fragment, click a preference by key, check the scheduled job's window and constraints, and lay a
 * list out. The country test turns on a shadow that records the process restart's intents.
 */
package com.pelvino.android.apps.newsreader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobTrigger;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.apps.newsreader.ui.activity.ArticleDetailActivity;
import com.pelvino.android.apps.newsreader.ui.activity.CountryPickerActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSettingsActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;
import com.pelvino.android.resources.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: news alert scheduling, changing the country, opening articles in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Scheduled jobs are looked up through a static call, so the job is cancelled first to
        // keep one from an earlier test out of this test's assertions.
        new FirebaseJobDispatcher(null).cancel("news_alerts");
        TestSupport.serve(server, Collections.singletonMap("/feed", TestSupport.rss(server.url("/").toString(), "One")));
        // The JSON is written with single quotes and then turned into double quotes. This works
        // only while no value, including the server URL, contains an apostrophe.
        TestSupport.seed(("{'news':{'configs':{"
                + "'usa':{'version':1,'sources':[{'id':'u1','name':'Daily','url':'" + server.url("/feed") + "','enabled':true}]},"
                + "'deu':{'version':1,'sources':[{'id':'d1','name':'Zeitung','url':'" + server.url("/feed") + "','enabled':true}]}},"
                + "'supported_country_codes':['usa','deu']}}").replace('\'', '"'));
    }

    @Test
    public void drawerOpensSettingsWhichScheduleCancelAndRescheduleTheAlerts() {
        MainActivity main = TestSupport.startApp("usa", MainActivity.class);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        Intent intent = TestSupport.nextStarted(main);
        assertEquals(NewsReaderSettingsActivity.class.getName(), intent.getComponent().getClassName());
        PreferenceFragment settings = settings(Robolectric.buildActivity(NewsReaderSettingsActivity.class, intent).setup().get());

        // By default, the alert job runs hourly (a 3600-second window start) on any network.
        assertAlertJob(3600, Constraint.ON_ANY_NETWORK);
        click(settings, "update_sync_only_on_wifi");
        // Wifi-only switches the constraint to an unmetered network.
        assertAlertJob(3600, Constraint.ON_UNMETERED_NETWORK);
        click(settings, "notifications_articles");
        // Turning notifications off removes the job.
        assertNull(FirebaseJobDispatcher.getScheduledJob("news_alerts"));
        // Opened again, the screen keeps the alerts off.
        ActivityController<NewsReaderSettingsActivity> again = Robolectric.buildActivity(NewsReaderSettingsActivity.class).setup();
        // A second settings screen shows alerts still off and does not schedule the job again. It
        // is destroyed before the first screen is used.
        assertFalse(((CheckBoxPreference) settings(again.get()).findPreference("notifications_articles")).isChecked());
        assertNull(FirebaseJobDispatcher.getScheduledJob("news_alerts"));
        again.destroy();
        click(settings, "notifications_articles");
        // Turning notifications back on schedules the job again, keeping the wifi-only constraint.
        assertAlertJob(3600, Constraint.ON_UNMETERED_NETWORK);

        ListPreference frequency = (ListPreference) settings.findPreference("update_sync_frequency");
        // The change listener must accept "15"; setValue then stores it.
        assertTrue(frequency.getOnPreferenceChangeListener().onPreferenceChange(frequency, "15"));
        frequency.setValue("15");
        // 900 seconds is 15 times 60, so the frequency value is in minutes.
        assertAlertJob(900, Constraint.ON_UNMETERED_NETWORK);
    }

    @Test
    @Config(shadows = ShadowProcessPhoenix.class)
    public void changeCountryOpensThePickerAndRestartsIntoTheNewCountry() {
        TestSupport.startApp("usa", MainActivity.class);
        NewsReaderSettingsActivity activity = Robolectric.buildActivity(NewsReaderSettingsActivity.class).setup().get();
        click(settings(activity), "settings_change_country");
        Intent pickerIntent = TestSupport.nextStarted(activity);
        assertEquals(CountryPickerActivity.class.getName(), pickerIntent.getComponent().getClassName());

        CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class, pickerIntent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The two seeded countries appear, and the list is laid out until both rows exist as
        // children.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2 && layout(list).getChildCount() == 2);
        // Ordered by name, Germany comes before United States.
        list.getChildAt(0).performClick(); // Germany
        shadowOf(picker).clickMenuItem(R.id.action_done);
        // Hands the picker's result to the settings screen, which then triggers the restart.
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), null);
        // restart stays null until triggerRebirth is called.
        TestSupport.waitFor(() -> ShadowProcessPhoenix.restart != null);

        assertTrue(activity.isFinishing());
        Intent restart = ShadowProcessPhoenix.restart[0];
        assertEquals(NewsReaderSplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent asks the splash to reset.
        assertTrue(restart.getBooleanExtra("param_newsapp_reset", false));
        Activity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class, restart).setup().get();
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
        // After the reset, the app loads the "deu" config, whose only source is "Zeitung".
        assertEquals("Zeitung", DaggerHelper.getNewsAppComponent(splash).getSourceInfoControl().getAllSources().get(0).getName());
    }

    @Test
    public void openInBrowserMakesATappedArticleOpenItsUrl() {
        MainActivity main = TestSupport.startApp("usa", MainActivity.class);
        // The app is started first, then a settings screen turns on open-in-browser.
        click(settings(Robolectric.buildActivity(NewsReaderSettingsActivity.class).setup().get()), "settings_articles_open_on_browser");

        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The single feed item shows as one row once laid out.
        TestSupport.waitFor(() -> layout(list).getChildCount() == 1);
        list.getChildAt(0).performClick();
        // A tap still opens the detail activity; that activity then starts ACTION_VIEW with the
        // article's link.
        Intent detail = TestSupport.nextStarted(main);
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());

        Intent view = TestSupport.nextStarted(Robolectric.buildActivity(ArticleDetailActivity.class, detail).setup().get());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(server.url("/a/One").toString()), view.getData());
    }

    /** Stands in for the process restart, which would end the test's JVM: keeps the intents it was given. */
    @Implements(ProcessPhoenix.class)
    public static class ShadowProcessPhoenix {
        /**
         * Static, because the shadow method is static and the test reads the field after the
         * restart call.
         */
        static Intent[] restart;

        @Implementation
        protected static void triggerRebirth(Context context, Intent... nextIntents) {
            // Records the intents and does not restart the process.
            restart = nextIntents;
        }
    }

    private static PreferenceFragment settings(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
    }

    private static void click(PreferenceFragment settings, String key) {
        // performClick with the preference screen toggles or opens the preference as a tap would,
        // firing its change listeners.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
    }

    private static void assertAlertJob(int windowStart, int network) {
        Job job = FirebaseJobDispatcher.getScheduledJob("news_alerts");
        JobTrigger.ExecutionWindowTrigger trigger = (JobTrigger.ExecutionWindowTrigger) job.getTrigger();
        assertEquals(windowStart, trigger.getWindowStart());
        // The window always ends 60 seconds after it starts: 3600 gives 3660, and 900 gives 960.
        assertEquals(windowStart + 60, trigger.getWindowEnd());
        // The constraints must be exactly device-idle and then the given network type, in that
        // order.
        assertArrayEquals(new int[]{Constraint.DEVICE_IDLE, network}, job.getConstraints());
    }

    private static RecyclerView layout(RecyclerView list) {
        // An exact 480 by 2000 pixel layout creates the list's children so they can be counted and
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }
}
