/*
 * Robolectric tests of what the splash screen does on launch, by what the seeded database and the
 * stored category preference hold. With a category that has a group, the splash opens the main
 * screen, the sources are stored and the feed's articles arrive later. With no category, or one
 * the seed lacks, it opens the country picker, and a cancelled pick leaves the error view with its
 * retry button showing.
 */
package com.pelvino.android.apps.newsreader.ui;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.apps.newsreader.ui.activity.CountryPickerActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;
import com.pelvino.android.resources.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher refreshes the config and routes by what the database holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void launchWithCategoryStoresTheSourcesAndOpensMain() throws Exception {
        // Only /feed is served, with two items, so two articles are expected.
        TestSupport.serve(server, Collections.singletonMap("/feed", TestSupport.rss(server.url("/").toString(), "One", "Two")));
        // Each array gives a source's id, name and URL for the usa group.
        TestSupport.seed(TestSupport.seedWithCategory("usa",
                new String[]{"s1", "Source One", server.url("/feed").toString()}));
        setCategory("usa");

        Activity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class).setup().get();
        Intent next = TestSupport.nextStarted(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The source is already stored when the splash starts its next screen; only the articles
        // are awaited.
        List<SourceInfo> sources = DaggerHelper.getNewsAppComponent(splash).getSourceInfoControl().getAllSources();
        assertEquals(1, sources.size());
        assertEquals("Source One", sources.get(0).getName());
        TestSupport.waitFor(() -> DaggerHelper.getNewsAppComponent(splash).getArticlesControl().countArticles() == 2);
    }

    @Test
    public void launchWithoutCategoryRoutesToTheCountryPicker() throws Exception {
        // The seed has a usa group, but no category preference is set.
        TestSupport.seed(TestSupport.seedWithCategory("usa"));

        Activity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class).setup().get();

        assertEquals(CountryPickerActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void categoryWithoutGroupEndsInThePickerAndACancelShowsTheErrorView() throws Exception {
        TestSupport.seed(TestSupport.seedWithCategory("usa"));
        // "xyz" has no group in the seed, so the splash falls back to the picker.
        setCategory("xyz");

        Activity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class).setup().get();
        Intent picker = TestSupport.nextStarted(splash);
        assertEquals(CountryPickerActivity.class.getName(), picker.getComponent().getClassName());

        // A cancelled pick leaves the splash without a category, so it shows the error view with a
        // retry button.
        shadowOf(splash).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.error_view_retry_button).getVisibility());
    }

    private static void setCategory(String category) {
        // commit writes synchronously, so the preference is in place before the splash is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_newsapp_category", category).commit();
    }

}
