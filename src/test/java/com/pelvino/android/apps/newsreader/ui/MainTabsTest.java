/*
 * Robolectric tests of the main screen's pager of article lists. The bodies map is served by the
 * mock server, so a test can change a feed body partway through, as the refresh test does. setUp
 * stores "usa" as the category so the splash goes straight to MainActivity. openMain seeds the
 * given sources and builds the splash and then MainActivity from the splash's intent. tab switches
 * the pager to a page, runs the main looper, and returns that page's fragment. rows binds every
 * adapter position into a fresh holder, so row count does not depend on screen height.
 */
package com.pelvino.android.apps.newsreader.ui;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.apps.newsreader.ui.activity.EditConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;
import com.pelvino.android.apps.newsreader.ui.fragment.ArticlesFragment;
import com.pelvino.android.resources.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: one tab per enabled source (and "latest news" first), each listing its feed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * A concurrent map, because the server reads it while the test writes it; paths map to feed
     * bodies, and an absent path has no body.
     */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.serve(server, bodies);
        // With a stored category, the splash starts MainActivity, which openMain relies on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_newsapp_category", "usa").commit();
    }

    @Test
    public void eachSourceIsATabListingItsFeedNewestFirst() throws Exception {
        String base = server.url("/").toString();
        bodies.put("/a", TestSupport.rss(base, "A1", "A2", "A3"));
        // replaceFirst adds an image enclosure to the first item only, B1.
        bodies.put("/b", TestSupport.rss(base, "B1", "B2").replaceFirst("</item>",
                "<enclosure url=\"" + base + "b1.jpg\" type=\"image/jpeg\"/></item>"));
        MainActivity main = openMain(new String[]{"a", "Alpha", base + "a"}, new String[]{"b", "Beta", base + "b"});
        ViewPager pager = main.findViewById(R.id.pager);

        // Three pages are the latest-news page plus one per source, and the latest page lists all
        // five items from both feeds.
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3 && rows(main, 0).size() == 5);
        assertEquals(main.getString(R.string.latest_news), pager.getAdapter().getPageTitle(0));
        assertEquals("Alpha", pager.getAdapter().getPageTitle(1));
        assertEquals("Beta", pager.getAdapter().getPageTitle(2));
        List<View> all = rows(main, 0);
        for (int i = 0; i < all.size(); i++) {
            String title = text(all.get(i), R.id.title);
            // Compares the digit after each title's letter, which must never drop from one row to
            // the next. For example, A1, B1, A2, B2, A3 passes, while A2 before B1 would fail.
            assertTrue(i == 0 || title.charAt(1) >= text(all.get(i - 1), R.id.title).charAt(1));
            // The latest page labels each row with its source name.
            assertEquals(title.startsWith("A") ? "Alpha" : "Beta", text(all.get(i), R.id.item_source));
            assertFalse(text(all.get(i), R.id.item_date_info_day).isEmpty());
        }
        // Page 2 is Beta's. Calling rows also switches the pager to that page.
        TestSupport.waitFor(() -> rows(main, 2).size() == 2);
        View b1 = rows(main, 2).get(0);
        assertEquals("B1", text(b1, R.id.title));
        assertEquals(View.VISIBLE, b1.findViewById(R.id.item_thumbnail).getVisibility());
        // A source's own page hides the source label but shows B1's thumbnail from its enclosure.
        assertEquals(View.GONE, b1.findViewById(R.id.item_source).getVisibility());
    }

    @Test
    public void pullToRefreshShowsTheNewItemAndStoresNoItemTwice() throws Exception {
        String base = server.url("/").toString();
        // The later feed has three items, A0 to A2.
        String later = TestSupport.rss(base, "A0", "A1", "A2");
        // Dropping the first item element, A0, makes the first download hold only A1 and A2.
        bodies.put("/a", later.replaceFirst("<item>.*?</item>", ""));
        MainActivity main = openMain(new String[]{"a", "Alpha", base + "a"});
        TestSupport.waitFor(() -> rows(main, 0).size() == 2);
        // From now on the server answers with all three items.
        bodies.put("/a", later);
        // five minutes later: a source is downloaded again only after five minutes
        NewsDataManager sources = DaggerHelper.getNewsAppComponent(main).getSourceInfoControl();
        SourceInfo alpha = sources.getSourceInfo("a");
        // 300001 ms is one millisecond past five minutes, so the next refresh counts the source as
        // due.
        alpha.setLastDownloadTime(System.currentTimeMillis() - 300001L);
        sources.updateSourceInfo(alpha);

        SwipeRefreshLayout pull = tab(main, 0).getView().findViewById(R.id.refresh_layout);
        // The refresh listener sits in SwipeRefreshLayout's private field "mListener"; reading it
        // by reflection lets the test call onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();

        // Waits for the new row and for the spinner to stop, so the article count is read after
        // the refresh has ended.
        TestSupport.waitFor(() -> rows(main, 0).size() == 3 && !pull.isRefreshing());
        assertEquals("A0", text(rows(main, 0).get(0), R.id.title));
        // Three stored articles: A1 and A2, downloaded twice, are each kept once.
        assertEquals(3, DaggerHelper.getNewsAppComponent(main).getArticlesControl().countArticles());
    }

    @Test
    public void aSourceWithoutFeedIsStaleAndItsEmptyTabOffersTheSourceSettings() throws Exception {
        String base = server.url("/").toString();
        bodies.put("/a", TestSupport.rss(base, "A1"));
        // A valid feed with no items.
        bodies.put("/empty", TestSupport.rss(base));
        // Broken points at a path with no body in the map, so its download gets no feed.
        MainActivity main = openMain(new String[]{"a", "Alpha", base + "a"}, new String[]{"x", "Broken", base + "missing"},
                new String[]{"e", "Empty", base + "empty"});

        // Four pages: latest news plus three sources, including the broken one.
        TestSupport.waitFor(() -> pager(main).getAdapter() != null && pager(main).getAdapter().getCount() == 4);
        assertTrue(DaggerHelper.getNewsAppComponent(main).getSourceInfoControl().getSourceInfo("x").isStale());
        // A feed with no items is not stale; only the source whose feed failed is.
        assertFalse(DaggerHelper.getNewsAppComponent(main).getSourceInfoControl().getSourceInfo("e").isStale());
        // Page order follows the sources: 0 latest, 1 Alpha, 2 Broken, 3 Empty.
        View broken = tab(main, 2).getView();
        TestSupport.waitFor(() -> broken.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // feed management is on in this build, so a stale source offers its settings instead of a refresh
        assertEquals(View.VISIBLE, broken.findViewById(R.id.empty_view_settings_button).getVisibility());
        assertEquals(View.GONE, broken.findViewById(R.id.empty_view_refresh_button).getVisibility());
        broken.findViewById(R.id.empty_view_settings_button).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(EditConfigSourceActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen gets the stale source's id as an extra.
        assertEquals("x", settings.getStringExtra("param_source_id"));
        broken.findViewById(R.id.empty_view_text_let_us_know).performClick();
        // The "let us know" link mails the app's feedback address from resources.
        assertArrayEquals(new String[]{main.getString(R.string.commons_feedback_email)},
                shadowOf(main).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
        View empty = tab(main, 3).getView();
        // The empty but non-stale page offers a refresh instead of settings.
        TestSupport.waitFor(() -> empty.findViewById(R.id.empty_view_refresh_button).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.empty_view_settings_button).getVisibility());
    }

    @Test
    public void aDisabledAppShowsItsNoticeWhichMailsTheDesk() throws Exception {
        // Adds a disabled flag after the version key of the seeded config.
        TestSupport.seed(TestSupport.seedWithCategory("usa", new String[]{"a", "Alpha", server.url("/a").toString()})
                .replace("\"version\":1,", "\"version\":1,\"disabled\":true,"));
        NewsReaderSplashScreenActivity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.nextStarted(splash)).setup().get();
        TestSupport.waitFor(() -> main.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        // Tapping the notice text starts a mail to the feedback address.
        main.findViewById(R.id.error_view_text).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{main.getString(R.string.commons_feedback_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    private static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.pager);
    }

    private MainActivity openMain(String[]... sources) throws Exception {
        // Each array is one source: id, name and feed URL.
        TestSupport.seed(TestSupport.seedWithCategory("usa", sources));
        NewsReaderSplashScreenActivity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, TestSupport.nextStarted(splash)).setup().get();
    }

    /** The tab's fragment, once the tab is shown. */
    private static ArticlesFragment tab(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        // Runs the posted main-looper work so the selected page's fragment has its view before it
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (ArticlesFragment) pager.getAdapter().instantiateItem(pager, tab);
    }

    /** The rows of the tab's list, each bound by the list's adapter. */
    private static List<View> rows(MainActivity main, int tab) {
        View root = tab(main, tab).getView();
        // Returns an empty list while the fragment's view, list or adapter is not ready yet, so
        // waitFor can keep polling instead of failing.
        RecyclerView list = root == null ? null : root.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list == null ? null : list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A fresh holder per position, bound directly without layout, so every item is
            // included however tall the list would be.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
