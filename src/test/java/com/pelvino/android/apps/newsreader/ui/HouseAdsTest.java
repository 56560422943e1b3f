/*
 * One Robolectric test of house ads from two places: the country config's privateAds list and a
 * top-level private_ads section keyed by language. The seed is built by string replacement to add
 * both. The test then checks which ads are mixed into the article list, reaches the ad-list screen
 * through the about page, and checks that list and its search filter. adTitles lays a list out and
 * keeps only rows whose holder is a PrivateAdViewHolder.
 */
package com.pelvino.android.apps.newsreader.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.apps.newsreader.ui.activity.AboutActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.PrivateAdListActivity;
import com.pelvino.android.commons.ui.adapter.holder.PrivateAdViewHolder;
import com.pelvino.android.resources.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * House ads: those of the config and of the database, shown in the article list and in the
 * house-ads list (opened by tapping the about page's version seven times).
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {

    /**
     * Serves the one feed the seeded source reads, at a URL the seed is built from.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void pickableAdsShowInTheArticleListAndInTheFilterableAdList() throws Exception {
        // Nine articles, so the article list's count of ten leaves room for exactly one ad row.
        TestSupport.serve(server, Collections.singletonMap("/feed", TestSupport.rss(server.url("/").toString(),
                "N1", "N2", "N3", "N4", "N5", "N6", "N7", "N8", "N9")));
        // Two config ads: c2 names this app's own package, and neither list shows it.
        String ads = "\"privateAds\":[{\"id\":\"c1\",\"title\":\"Paper Daily app\",\"description\":\"Read the paper\"},"
                + "{\"id\":\"c2\",\"title\":\"Installed app\",\"packageName\":\"com.pelvino.android.apps.newsreader\"}],";
        // The first replacement adds the config ads after the version key. The second puts a
        // private_ads section before "news", with ad d1 under "en" tagged "about".
        TestSupport.seed(TestSupport.seedWithCategory("usa", new String[]{"s1", "Source One", server.url("/feed").toString()})
                .replace("\"version\":1,", "\"version\":1," + ads)
                .replace("{\"news\":", "{\"private_ads\":{\"en\":[{\"id\":\"d1\",\"title\":\"Crossword club\",\"tags\":[\"about\"]}]},\"news\":"));
        MainActivity main = TestSupport.startApp("usa", MainActivity.class);

        RecyclerView articles = main.findViewById(R.id.recycler_view);
        // The adapter is set only once loading finishes, so the test waits for it to exist and
        // then for ten items: nine articles plus one ad.
        TestSupport.waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getItemCount() == 10);
        // Only config ad c1 is mixed into the article list; d1 from the private_ads section is
        // not.
        assertEquals(Collections.singletonList("Paper Daily app"), adTitles(articles));

        main.getNavigationView().getMenu().performIdentifierAction(R.id.drawer_about, 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Seven taps on the version name open the house-ads list.
        for (int i = 0; i < 7; i++) {
            about.findViewById(R.id.about_version_name).performClick();
        }
        PrivateAdListActivity list = Robolectric.buildActivity(PrivateAdListActivity.class, TestSupport.nextStarted(about)).setup().get();
        RecyclerView adList = list.findViewById(R.id.recycler_view);
        // The ad list holds c1 and d1, with c2 left out.
        TestSupport.waitFor(() -> adList.getAdapter().getItemCount() == 2);
        List<String> titles = adTitles(adList);
        // Sorted, because the list's order is not part of the check.
        Collections.sort(titles);
        assertEquals(Arrays.asList("Crossword club", "Paper Daily app"), titles);

        // The search item exists only once the toolbar menu is built, so the test waits for it.
        TestSupport.waitFor(() -> list.getToolbar().getMenu().findItem(R.id.search) != null);
        ((SearchView) list.getToolbar().getMenu().findItem(R.id.search).getActionView()).setQuery("paper", false);
        // "paper" matches "Paper Daily app" regardless of case but not "Crossword club".
        assertEquals(Collections.singletonList("Paper Daily app"), adTitles(adList));
    }

    /** Lays the whole list out and gives the titles of its ad rows. */
    private static List<String> adTitles(RecyclerView list) {
        // An exact 480 by 20000 pixel layout creates the children; only rows that fit that height
        // are seen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // Article rows have other holder types and are skipped.
            if (holder instanceof PrivateAdViewHolder) {
                titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }
}
