/*
 * Launches the app the way its launcher would, feeding it seed data and feed files taken from a
 * directory on disk. It then prints the screen the splash opens, its tab labels and the titles of
 * the rows in view. Every input can be changed through system properties: the directory, the seed
 * file, the server port and the category. After the splash starts its next screen, that screen is
 * built from the same intent, and the run waits until its visible list is filled before it reads
 * the views.
 */
package com.pelvino.android.apps.newsreader.start;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;
import com.pelvino.android.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Starts the app from its launcher under Robolectric, with the database stand-in seeded from a JSON
 * file and the feeds served on this machine, and prints the screen that opens and what it holds.
 * Run it as the README's "Start" section says; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Override with -Dstart.dir; seed.json, news.xml and tech.xml are all read from this
        // directory.
        String dir = System.getProperty("start.dir", "src/test/resources/start");
        // An explicit seed property wins; without one, dir/seed.json is used. Setting the property
        // before reset() follows the same order as TestSupport.seed.
        System.setProperty(FirebaseDatabase.SEED_PROPERTY, System.getProperty(FirebaseDatabase.SEED_PROPERTY, dir + "/seed.json"));
        FirebaseDatabase.reset();
        Map<String, String> feeds = new HashMap<>();
        // Each file is served at "/" plus its file name. A missing file throws here, before the
        // app is started.
        for (String name : new String[]{"news.xml", "tech.xml"}) {
            feeds.put("/" + name, new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
        }
        MockWebServer server = new MockWebServer();
        TestSupport.serve(server, feeds);
        // The port is fixed (8089 unless start.port says otherwise) so the feed URLs written in
        // the seed file can reach this server.
        server.start(Integer.getInteger("start.port", 8089));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_newsapp_category", System.getProperty("start.category", "usa")).commit();

        Activity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class).setup().get();
        // Blocks, pumping the main looper, until the splash has started its next activity, or
        // fails after 20 seconds.
        Intent next = TestSupport.nextStarted(splash);
        System.out.println("Launcher opened: " + next.getComponent().getShortClassName());
        // The screen's class is taken from the intent, not named here. The cast fails if that
        // screen is not a FragmentActivity.
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // This is null when the opened screen has no tab layout; the wait and the printout below
        // take that into account.
        TabLayout tabs = screen.findViewById(R.id.sliding_tabs);
        // With tabs, the adapter must hold at least one item more than there are feeds: for the
        // two feed files that is 3 items. Without tabs, any attached row is enough.
        TestSupport.waitFor(() -> firstList(screen) != null && firstList(screen).getChildCount() > 0
                && (tabs == null || firstList(screen).getAdapter().getItemCount() >= feeds.size() + 1));
        StringBuilder out = new StringBuilder();
        // The tabs print on one line, for example "Tabs: [A] [B]", with the "Tabs:" prefix added
        // only before the first one.
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            out.append(i == 0 ? "Tabs:" : "").append(" [").append(tabs.getTabAt(i).getText()).append("]");
        }
        out.append(tabs != null ? "\nFirst tab:" : "List:");
        RecyclerView list = firstList(screen);
        // Only rows attached as child views are printed, which can be fewer than the adapter's
        // item count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.title);
            // A row shows its R.id.title text, or its R.id.text if it has no title. A row with
            // neither is skipped.
            TextView text = title != null ? title : row.findViewById(R.id.text);
            if (text != null) {
                out.append("\n  - ").append(text.getText());
            }
        }
        System.out.println(out);
        // The server is not a JUnit rule here, so it has to be shut down by hand.
        server.shutdown();
    }

    /**
     * Returns the RecyclerView of the first fragment whose view holds one with an adapter and
     * whose user-visible hint is set, or null. It is called again on every wait poll because
     * fragments and adapters appear only after the looper runs.
     */
    private static RecyclerView firstList(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            RecyclerView list = view == null ? null : view.findViewById(R.id.recycler_view);
            if (list != null && list.getAdapter() != null && fragment.getUserVisibleHint()) {
                return list;
            }
        }
        return null;
    }
}
