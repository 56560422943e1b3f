/*
 * Robolectric tests drive the first-run path from the splash screen into the country picker and
 * back. Each test seeds the app config through TestSupport, builds the splash activity, takes the
 * intent it started, and builds the picker from that intent. The picker's result is then handed
 * back to the splash by hand with receiveResult, because Robolectric does not deliver it. The rows
 * helper lays the list out so its children exist before their titles are read. The admin test
 * switches the build type through a system property, and tearDown clears it.
 */
package com.pelvino.android.apps.newsreader.ui;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.apps.newsreader.ui.activity.CountryPickerActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;
import com.pelvino.android.resources.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The country picker that the launcher opens when no country is chosen yet.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    /**
     * Runs a local HTTP server for each test; seeded source URLs are built from its url() values,
     * so seeding must come after the rule has started it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // System properties live for the whole JVM, so a property set by one test would otherwise
        // still be set in the next. Clearing it after every test also covers a test that fails
        // before reaching its end.
        System.clearProperty("newsapp.type");
    }

    @Test
    public void firstLaunchListsFiltersAndPicksACountryThenOpensItsNews() throws Exception {
        // Only /feed is served, with one item; the "deu" source seeded next points at it.
        TestSupport.serve(server, Collections.singletonMap("/feed", TestSupport.rss(server.url("/").toString(), "Eins")));
        // Each source row is id, name and feed URL. The picker's three countries come from the
        // seed TestSupport builds around this category.
        TestSupport.seed(TestSupport.seedWithCategory("deu", new String[]{"d1", "Zeitung", server.url("/feed").toString()}));

        Activity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class).setup().get();
        // With no country stored yet, the splash starts the picker; its intent is reused so the
        // picker runs as the splash's child.
        Intent pickerIntent = TestSupport.nextStarted(splash);
        CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class, pickerIntent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The list fills after setup returns, so the test polls until the adapter holds three
        // items before reading rows.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // In this build the rows show names only, ordered by name.
        assertEquals(Arrays.asList("Brazil", "Germany", "United States"), rows(list));

        ((SearchView) picker.getToolbar().getMenu().findItem(R.id.search).getActionView()).setQuery("germ", false);
        // The query is set without submitting (false) and already filters the list. "germ" matches
        // "Germany", so matching ignores case.
        assertEquals(Collections.singletonList("Germany"), rows(list));
        // Clicking the only remaining row selects Germany. The done action becomes visible only
        // after a selection, so the test waits for it before clicking.
        list.getChildAt(0).performClick();
        TestSupport.waitFor(() -> picker.getToolbar().getMenu().findItem(R.id.action_done).isVisible());
        shadowOf(picker).clickMenuItem(R.id.action_done);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        // The pick is stored as the app's category code, not the country name.
        assertEquals("deu", DaggerHelper.getNewsAppComponent(picker).getAppConfigControl().getCategory());

        // Delivers the picker's RESULT_OK to the splash, as onActivityResult would receive it.
        shadowOf(splash).receiveResult(pickerIntent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
        // The sources loaded after the pick are the "deu" config's, whose single source is
        // "Zeitung".
        assertEquals("Zeitung", DaggerHelper.getNewsAppComponent(splash).getSourceInfoControl().getAllSources().get(0).getName());
    }

    @Test
    public void noCodesClosesThePickerWithAToastAndTheSplashShowsItsError() throws Exception {
        // The config has an empty configs map and no supported codes, so the picker has nothing to
        // list.
        TestSupport.seed("{\"news\":{\"configs\":{}}}");

        Activity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class).setup().get();
        Intent pickerIntent = TestSupport.nextStarted(splash);
        CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class, pickerIntent).setup().get();
        // The picker closes itself; the test waits for that instead of clicking anything.
        TestSupport.waitFor(picker::isFinishing);

        assertEquals(picker.getString(R.string.error_oops_something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // The splash receives the picker's own result code, RESULT_CANCELED, and answers by
        // showing its error view.
        shadowOf(splash).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.error_view).getVisibility());
    }

    @Test
    public void adminListsAllCategoriesWithTheSupportedOnesFirst() throws Exception {
        // The property is set before any activity is built, so the picker is created as the ADMIN
        // type.
        System.setProperty("newsapp.type", "ADMIN");
        TestSupport.seed(TestSupport.seedWithCategory("usa"));
        // Stores "usa" as the current category. This picker is built without a splash intent.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_newsapp_category", "usa").commit();

        CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The admin picker lists eight categories, against three in the first-run test.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 8);

        // Rows read "code - name". The three supported codes come first, then the rest, each group
        // ordered by country name, not by code. For example, "esp - Spain" follows "prt -
        // Portugal", although "esp" sorts before "prt".
        assertEquals(Arrays.asList("bra - Brazil", "deu - Germany", "usa - United States", "fra - France",
                "ita - Italy", "prt - Portugal", "esp - Spain", "gbr - United Kingdom"), rows(list));
    }

    /** The titles of the rows the list shows, after laying it out. */
    private static List<String> rows(RecyclerView list) {
        // Measures and lays out the list at an exact 480 by 4000 pixels so it creates its child
        // views. Only rows that fit in that height become children, so rows past it would be
        // missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each child's text view in child order.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return titles;
    }
}
