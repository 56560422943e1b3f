/*
 * Drives the article screens from a fresh app start. start() serves one feed with two articles,
 * "One" and "Two", where only "One" carries an image enclosure. It seeds a single source, runs the
 * splash and waits until both articles are stored and the main list shows two rows. The tests then
 * open the detail screen and check the read mark, the open-in-browser cases, the read-later star,
 * the options sheet, search highlighting and a deep link. Every test reads the shared article
 * repository to check what the screens wrote, or to change an article before opening it.
 */
package com.pelvino.android.apps.newsreader.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.apps.newsreader.ui.activity.ArticleDetailActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;
import com.pelvino.android.apps.newsreader.ui.activity.ReadLaterListActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SearchArticlesActivity;
import com.pelvino.android.resources.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Base64;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening an article, read later, article options and search, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {

    /**
     * Image bytes served at "/img.png" for the enclosure on article "One", so the detail header
     * has a picture to load.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * The application context is used for preferences, system services and the component lookup.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The repository the app itself uses, so tests can read state the screens wrote and change
     * articles directly.
     */
    private ArticleRepository articles;
    /**
     * The server's base URL, ending in "/"; every article link is base + "a/" + title.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = server.url("/").toString();
        articles = DaggerHelper.getNewsAppComponent(app).getArticlesControl();
    }

    /**
     * Opening "One" shows its title in the body and the toolbar, a date, and content holding both
     * the feed description and the source name. The header image loads from the enclosure.
     */
    @Test
    public void tappingAnArticleShowsItsDetailAndMarksItRead() {
        MainActivity main = start(null);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        ActivityController<ArticleDetailActivity> detail = openDetail(main, list.getChildAt(0));
        Activity a = detail.get();
        TestSupport.waitFor(() -> a.findViewById(R.id.content) != null);
        assertEquals("One", text(a, R.id.title));
        assertEquals("One", text(a, R.id.toolbar_article_title));
        assertFalse(text(a, R.id.date).isEmpty());
        assertTrue(text(a, R.id.content), text(a, R.id.content).contains("About One") && text(a, R.id.content).contains("Source One"));
        TestSupport.waitFor(() -> ((ImageView) a.findViewById(R.id.news_detail_header_picture)).getDrawable() != null);

        // The read mark is checked only after the detail screen has gone through pause, stop and
        // destroy. It shows as a dimmed row title: the first row's alpha drops below 1 while the
        // second row stays at 1.
        detail.pause().stop().destroy();
        TestSupport.waitFor(() -> rowTitle(list, 0).getAlpha() < 1f);
        assertEquals(1f, rowTitle(list, 1).getAlpha(), 0f);
    }

    /**
     * A URL opens as ACTION_VIEW in two cases: with the browser setting on, and with it off when
     * the article has no description and there is no active network.
     */
    @Test
    public void withoutDescriptionOrWithTheBrowserSettingTheUrlOpens() {
        MainActivity main = start(null);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_articles_open_on_browser", true).commit();
        assertView(openDetail(main, list.getChildAt(0)).get(), base + "a/One");

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_articles_open_on_browser", false).commit();
        Article two = articles.getArticleDetailByUrl(base + "a/Two");
        // Clearing the description and saving it through updateArticle makes "Two" an article with
        // nothing to show in the detail screen.
        two.setDescription(null);
        articles.updateArticle(two);
        // A null active network means no connection, the second condition of this case.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertView(openDetail(main, list.getChildAt(1)).get(), base + "a/Two");
    }

    /**
     * Starring the second row bookmarks "Two". The read-later screen then lists only it, and
     * unstarring it there empties both the list and the repository.
     */
    @Test
    public void theStarKeepsAnArticleInTheReadLaterList() {
        MainActivity main = start(null);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        list.getChildAt(1).findViewById(R.id.item_bookmark).performClick();
        TestSupport.waitFor(() -> articles.getBookmarkedArticles(null).size() == 1);

        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_read_later, 0);
        Intent intent = TestSupport.nextStarted(main);
        assertEquals(ReadLaterListActivity.class.getName(), intent.getComponent().getClassName());
        ReadLaterListActivity later = Robolectric.buildActivity(ReadLaterListActivity.class, intent).setup().get();
        RecyclerView saved = later.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> saved.getChildCount() == 1);
        assertEquals("Two", rowTitle(saved, 0).getText().toString());

        // Unstarring in the read-later list removes the row straight away and shows the empty
        // view.
        saved.getChildAt(0).findViewById(R.id.item_bookmark).performClick();
        TestSupport.waitFor(() -> saved.getChildCount() == 0);
        assertEquals(View.VISIBLE, later.findViewById(R.id.empty_view).getVisibility());
        assertTrue(articles.getBookmarkedArticles(null).isEmpty());
    }

    /**
     * The options sheet rows are used by index: 0 shares through a chooser, 1 copies the link, and
     * 2 sends to the installed package. All of them act on the first article.
     */
    @Test
    public void theOptionsSheetSharesCopiesAndTheDetailOpensTheBrowser() {
        // Installing this package makes the third option row appear, so index 2 exists.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.twitter.android"));
        MainActivity main = start(null);
        RecyclerView list = main.findViewById(R.id.recycler_view);

        Intent chooser = optionRow(main, list, 0);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is "title - url", for example "One - " + base + "a/One".
        assertEquals("One - " + base + "a/One", share.getStringExtra(Intent.EXTRA_TEXT));

        // Copying starts no activity; its result is read from the clipboard.
        optionRow(main, list, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(base + "a/One", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Intent twitter = optionRow(main, list, 2);
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals("One - " + base + "a/One", twitter.getStringExtra(Intent.EXTRA_TEXT));

        // The detail screen's read-full-article menu item also opens the article URL.
        ArticleDetailActivity detail = openDetail(main, list.getChildAt(0)).get();
        shadowOf(detail).clickMenuItem(R.id.action_read_full_article);
        assertView(detail, base + "a/One");
    }

    /**
     * Typing "two" lists only "Two", with one bold or italic span on the match. Text that matches
     * nothing leaves the adapter empty and shows the empty view.
     */
    @Test
    public void searchListsMatchesWithTheWordHighlightedOrTheEmptyView() {
        MainActivity main = start(null);
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchArticlesActivity search = Robolectric.buildActivity(SearchArticlesActivity.class, TestSupport.nextStarted(main)).setup().get();
        RecyclerView results = search.findViewById(R.id.recycler_view);
        TextView input = search.findViewById(R.id.toolbar_search_input);

        input.setText("two");
        // The main looper clock is moved forward 600 ms so any search work delayed after typing
        // gets to run before the results are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.waitFor(() -> results.getChildCount() == 1);
        Spanned title = (Spanned) rowTitle(results, 0).getText();
        assertEquals("Two", title.toString());
        // Exactly one StyleSpan across the whole title marks the matched word.
        assertEquals(1, title.getSpans(0, title.length(), StyleSpan.class).length);
        assertEquals(View.GONE, search.findViewById(R.id.activity_empty_view).getVisibility());

        input.setText("nothing like it");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.waitFor(() -> search.findViewById(R.id.activity_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void aDeepLinkOpensThatArticle() {
        // The extras on the splash intent ask for the article at param_url. The main screen then
        // starts its detail screen rather than waiting for a tap.
        MainActivity main = start(new Intent().putExtra("param_open_article", true).putExtra("param_url", base + "a/Two"));
        Intent intent = TestSupport.nextStarted(main);
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> detail.findViewById(R.id.content) != null);
        assertEquals("Two", text(detail, R.id.title));
    }

    /** Starts the app (the splash with these extras) with one source whose feed holds "One" (with an image) and "Two". */
    private MainActivity start(Intent launch) {
        // replaceFirst adds the enclosure only inside the first item, "One". "Two" has no image.
        String feed = TestSupport.rss(base, "One", "Two")
                .replaceFirst("</item>", "<enclosure url=\"" + base + "img.png\" type=\"image/png\"/></item>");
        // This dispatcher replaces any earlier one on the server for the whole test: "/feed" and
        // "/img.png" are served, and every other path gets 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/feed") ? new MockResponse().setBody(feed)
                        : request.getPath().equals("/img.png") ? new MockResponse().setBody(new Buffer().write(PNG))
                        : new MockResponse().setResponseCode(404);
            }
        });
        // seed throws IOException, which this helper does not declare, so it is rethrown as an
        // AssertionError that fails the test.
        try {
            TestSupport.seed(TestSupport.seedWithCategory("usa", new String[]{"s1", "Source One", base + "feed"}));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_newsapp_category", "usa").commit();
        // launch may be null, which builds the splash with its default intent.
        Activity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class, launch).setup().get();
        // Both articles are stored before the main screen is built, so its list can show them.
        TestSupport.waitFor(() -> articles.countArticles() == 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.nextStarted(splash)).setup().get();
        // The main screen is returned only once both rows are attached, so the tests can use
        // getChildAt(0) and getChildAt(1).
        TestSupport.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.recycler_view);
            return list != null && list.getChildCount() == 2;
        });
        return main;
    }

    /** Taps the row and opens the detail screen that the tap starts. */
    private static ActivityController<ArticleDetailActivity> openDetail(Activity main, View row) {
        // The row tap starts the detail screen. The helper then builds that screen from the intent
        // and waits until its article is loaded.
        row.performClick();
        Intent intent = TestSupport.nextStarted(main);
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ArticleDetailActivity> detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
        TestSupport.waitFor(() -> detail.get().getArticle() != null);
        return detail;
    }

    /** Opens the first row's options sheet, taps the option and returns what it started (if anything). */
    private static Intent optionRow(MainActivity main, RecyclerView list, int option) {
        // The sheet is always opened from the first row. Each wait covers a step that finishes
        // only when the looper runs: the dialog appearing, its rows filling, and its dismissal
        // after the tap.
        list.getChildAt(0).findViewById(R.id.article_options).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("article_options_dialog") != null);
        BottomSheetDialogFragment sheet = (BottomSheetDialogFragment) main.getSupportFragmentManager().findFragmentByTag("article_options_dialog");
        RecyclerView rows = sheet.getDialog().findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rows.getChildCount() > option);
        rows.getChildAt(option).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("article_options_dialog") == null);
        // This returns null when the option starts no activity, as with copy.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertView(Activity activity, String url) {
        // nextStarted waits until an activity has been started and fails after 20 seconds if none
        // is.
        Intent view = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    /**
     * Sets the package name on both the PackageInfo and its ApplicationInfo before the package is
     * installed.
     */
    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getChildAt takes a child view index, not an adapter position; the two match here only
     * because all rows fit on screen.
     */
    private static TextView rowTitle(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(R.id.title);
    }
}
