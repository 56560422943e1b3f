/*
 * Robolectric tests that drive the source management screens end to end. Each test seeds the
 * database with a news config built by source and seed, then starts the splash through start,
 * which asserts the screen the splash routes to. It then clicks rows, buttons and menu items and
 * polls with TestSupport.waitFor until tabs, adapter rows or stored values settle. The
 * MockWebServer rule answers feed downloads from the bodies map, which TestSupport.serve hands to
 * the server. Tests that set the newsapp.type system property rely on tearDown to clear it.
 */
package com.pelvino.android.apps.newsreader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.injection.modules.NewsAppComponent;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.remote.model.SourceGroup;
import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.apps.newsreader.ui.activity.CountryPickerActivity;
import com.pelvino.android.apps.newsreader.ui.activity.EditAppConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.activity.EditConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoAdminListActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoListActivity;
import com.pelvino.android.apps.newsreader.ui.adapter.SourceInfoAdapter;
import com.pelvino.android.commons.ui.activity.ColorPickerActivity;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.util.TextFormatUtils;
import com.pelvino.android.resources.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Managing sources: the sources screen, the source editor, the admin list and the demo config editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest {

    /**
     * As a JUnit rule the server is started before each test and shut down after it, so every test
     * gets fresh URLs from server.url.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Keyed by request path, as the puts show. It is concurrent because tests add bodies mid-run,
     * for example /f10 before re-enabling s10, while the server answers downloads.
     */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.serve(server, bodies);
    }

    @After
    public void tearDown() {
        // Some tests set the app type as a JVM-wide property, so it is cleared to keep it out of
        // the next test.
        System.clearProperty("newsapp.type");
    }

    @Test
    public void sourcesScreenTogglesTabsWithinTheLimit() throws Exception {
        // Ten enabled sources (the limit; nine of them without a feed) and an eleventh one off.
        StringBuilder sources = new StringBuilder(source("s0", "/f0", true, null));
        // s1 to s9 get /none paths, which source never fills, so only s0 and s10 have feeds.
        for (int i = 1; i < 10; i++) {
            sources.append(",").append(source("s" + i, "/none" + i, true, null));
        }
        // s10 is stored off; source has already served /f10 with one item, "s10 news".
        seed("usa", sources + "," + source("s10", "/f10", false, null));
        MainActivity main = startMain();
        // With ten enabled sources the main screen shows eleven tabs; the later steps keep that
        // one-above relation, 10 tabs for 9 sources and 11 again for 10.
        TestSupport.waitFor(() -> tabCount(main) == 11);

        SourceInfoListActivity list = openSources(main);
        SourceInfoAdapter adapter = adapter(list);
        // Brazil, Germany and United States headers; only the chosen country is expanded.
        TestSupport.waitFor(() -> adapter.getItemCount() == 14 && adapter.getSourceInfos().size() == 11);

        // Row 13 is s10, the last of the eleven USA rows 3 to 13 that follow the three headers.
        // Switching it on at the limit of ten is refused with the toast, and s10, index 10 in
        // getSourceInfos, stays off.
        row(list, 13).findViewById(R.id.sourceinfo_row_logo).performClick();
        assertEquals(list.getString(R.string.sourceinfo_enabled_sources_constraint_msg, 10), ShadowToast.getTextOfLatestToast());
        assertFalse(adapter.getSourceInfos().get(10).isEnabled());

        // Row 3 is the first USA source; switching it off leaves nine enabled, so one tab goes
        // away.
        row(list, 3).findViewById(R.id.sourceinfo_row_logo).performClick();
        TestSupport.waitFor(() -> tabCount(main) == 10);
        // The new body is in place before s10 is switched on, so its download returns two items.
        bodies.put("/f10", TestSupport.rss(server.url("/").toString(), "S10 one", "S10 two"));
        row(list, 13).findViewById(R.id.sourceinfo_row_logo).performClick();
        // The article of the first download stays beside the two of the new one.
        TestSupport.waitFor(() -> tabCount(main) == 11 && component().getArticlesControl().getArticlesBySource("s10").size() == 3);

        // At the limit a source the editor adds is stored off, and Back still works.
        list.findViewById(R.id.floating_button).performClick();
        // The floating button starts the editor; nextStarted yields that intent so Robolectric can
        // build the activity from it.
        EditConfigSourceActivity editor = Robolectric.buildActivity(EditConfigSourceActivity.class, TestSupport.nextStarted(list)).setup().get();
        String url = server.url("/f11").toString();
        bodies.put("/f11", TestSupport.rss(server.url("/").toString(), "Eleven"));
        ((EditText) editor.findViewById(R.id.edit_source_url)).setText(url);
        editor.findViewById(R.id.edit_source_save).performClick();
        // Twelve is the eleven seeded sources plus the one just saved.
        TestSupport.waitFor(() -> editor.isFinishing() && adapter.getSourceInfos().size() == 12);
        // The stored source is looked up under the key that TextFormatUtils.toKey derives from its
        // URL.
        assertFalse(component().getSourceInfoControl().getSourceInfo(TextFormatUtils.toKey(url)).isEnabled());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheUserSource() throws Exception {
        // One config source and, below, one user source written straight through the source
        // control with Origin.USER.
        seed("usa", source("s1", "/f1", true, null));
        SourceInfo mine = new SourceInfo();
        mine.setId("u1");
        mine.setName("Mine");
        mine.setUrl(server.url("/u1").toString());
        mine.setOrigin(SourceInfo.Origin.USER);
        mine.setEnabled(true);
        component().getSourceInfoControl().updateSourceInfo(mine);
        MainActivity main = startMain();
        // Two enabled sources give three tabs.
        TestSupport.waitFor(() -> tabCount(main) == 3);

        SourceInfoListActivity list = openSources(main);
        SourceInfoAdapter adapter = adapter(list);
        // "Other" header and the user's source first, then the countries.
        TestSupport.waitFor(() -> adapter.getItemCount() == 6);
        // Row 1 is the user source after the "Other" header; a long press starts the selection.
        row(list, 1).performLongClick();
        // Row 5 is s1, after the three country headers. A plain click while selecting adds it, so
        // the action bar title shows the count "2".
        row(list, 5).performClick();
        TestSupport.waitFor(() -> "2".equals(String.valueOf(list.getSupportActionBar().getTitle())));
        shadowOf(list).clickMenuItem(R.id.action_delete);
        // Delete asks for confirmation first; the positive button carries it out.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The config's source comes back, off; no row stays selected and Delete is hidden.
        TestSupport.waitFor(() -> adapter.getItemCount() == 4 && !adapter.getSourceInfos().get(0).isEnabled());
        // The user source is gone from storage, not just switched off.
        assertNull(component().getSourceInfoControl().getSourceInfo("u1"));
        assertFalse(adapter.getSelectionHelper().hasSelection());
        assertFalse(shadowOf(list).getOptionsMenu().findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void techNewsRowReusedForAConfigSourceDropsTheSelectionHighlight() throws Exception {
        // TECH_NEWS mode; the row positions below equal the source indexes, so this list has no
        // country headers.
        System.setProperty("newsapp.type", "TECH_NEWS");
        // The replace adds a category to s1 only; source's JSON has a single closing brace, at its
        // end.
        seed("usa", source("s1", "/f1", true, null).replace("}", ",\"category\":\"usa\"}") + "," + source("s2", "/f2", true, null));
        MainActivity main = startMain();
        TestSupport.waitFor(() -> tabCount(main) == 3);
        SourceInfoListActivity list = openSources(main);
        SourceInfoAdapter adapter = adapter(list);
        TestSupport.waitFor(() -> adapter.getSourceInfos().size() == 2);
        // The order of the two sources is not fixed, so s1's index, 0 or 1, is looked up.
        int s1 = "s1".equals(adapter.getSourceInfos().get(0).getId()) ? 0 : 1;

        // Long-pressing the other source's row selects it and paints it with the accent colour.
        row(list, 1 - s1).performLongClick();
        android.view.View selected = row(list, 1 - s1);
        int accent = list.getResources().getColor(R.color.commons_accent_color);
        assertEquals(accent, ((ColorDrawable) selected.getBackground()).getColor());
        // Binding the same view holder to s1's position imitates the recycler reusing it; the
        // accent must give way to the card colour.
        adapter.bindViewHolder(((RecyclerView) list.findViewById(R.id.recycler_view)).getChildViewHolder(selected), s1);
        assertEquals(list.getResources().getColor(R.color.cardview_background_color), ((ColorDrawable) selected.getBackground()).getColor());
    }

    @Test
    public void editorAddsAServedFeedAndRefusesEmptyOrUnreadableUrls() throws Exception {
        seed("usa", source("s1", "/f1", true, null));
        MainActivity main = startMain();
        TestSupport.waitFor(() -> tabCount(main) == 1);
        SourceInfoListActivity list = openSources(main);
        list.findViewById(R.id.floating_button).performClick();
        Intent intent = TestSupport.nextStarted(list);
        assertEquals(EditConfigSourceActivity.class.getName(), intent.getComponent().getClassName());
        EditConfigSourceActivity editor = Robolectric.buildActivity(EditConfigSourceActivity.class, intent).setup().get();

        // An empty URL is refused at once with a toast, before any download.
        editor.findViewById(R.id.edit_source_save).performClick();
        assertEquals(editor.getString(R.string.edit_source_error_empty_url), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edit_source_url)).setText(server.url("/missing").toString());
        editor.findViewById(R.id.edit_source_save).performClick();
        String invalid = editor.getString(R.string.edit_source_error_invalid_feed);
        TestSupport.waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));

        String url = server.url("/added").toString();
        bodies.put("/added", TestSupport.rss(server.url("/").toString(), "Added one", "Added two"));
        ((EditText) editor.findViewById(R.id.edit_source_url)).setText(url);
        editor.findViewById(R.id.edit_source_save).performClick();
        // Three tabs now, for s1 and the new source, whose two articles are stored under
        // toKey(url).
        TestSupport.waitFor(() -> editor.isFinishing() && tabCount(main) == 3
                && component().getArticlesControl().getArticlesBySource(TextFormatUtils.toKey(url)).size() == 2);
    }

    @Test
    public void editorPicksTheColourAndTheTabShowsIt() throws Exception {
        // Only s1 has a colour, so the editor's picker starts from "#336699".
        seed("usa", source("s1", "/f1", true, "#336699") + "," + source("s2", "/f2", true, null));
        MainActivity main = startMain();
        TestSupport.waitFor(() -> tabCount(main) == 3);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        SourceInfoListActivity list = openSources(main);
        // Five rows are the three headers and the two USA sources; row 3 is the first of them, the
        // one whose colour is checked below.
        TestSupport.waitFor(() -> adapter(list).getItemCount() == 5);
        row(list, 3).performClick();
        EditConfigSourceActivity editor = Robolectric.buildActivity(EditConfigSourceActivity.class, TestSupport.nextStarted(list)).setup().get();

        editor.findViewById(R.id.edit_source_color).performClick();
        Intent pick = TestSupport.nextStarted(editor);
        // The editor passes the current colour to the picker as the extra "extra_color".
        assertEquals("#336699", pick.getStringExtra("extra_color"));
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ColorPicker wheel = dialog.findViewById(R.id.picker);
        // The listener is invoked directly with opaque red, as a drag on the wheel would.
        wheel.getOnColorChangedListener().onColorChanged(0xFFCC0000);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(picker::isFinishing);
        // Robolectric does not route activity results by itself, so the picker's result code and
        // intent are handed to the editor.
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        editor.findViewById(R.id.edit_source_save).performClick();

        // The tab strip shows a darkened form of the picked colour, while the stored value is the
        // hex "#CC0000" without alpha.
        int shown = Colorizer.darken(0xFFCC0000);
        TestSupport.waitFor(() -> ((ColorDrawable) main.findViewById(R.id.sliding_tabs).getBackground()).getColor() == shown);
        assertEquals("#CC0000", component().getSourceInfoControl().getSourceInfo("s1").getColor());

        row(list, 3).performClick();
        EditConfigSourceActivity renamer = Robolectric.buildActivity(EditConfigSourceActivity.class, TestSupport.nextStarted(list)).setup().get();
        ((EditText) renamer.findViewById(R.id.edit_source_name)).setText("Renamed");
        renamer.findViewById(R.id.edit_source_save).performClick();
        // The title of page 1 follows the rename.
        TestSupport.waitFor(() -> "Renamed".equals(String.valueOf(((ViewPager) main.findViewById(R.id.pager)).getAdapter().getPageTitle(1))));
    }

    @Test
    @Config(shadows = ShadowProcessPhoenix.class)
    public void adminListSavesTheGroupAndANewCountryReloadsIt() throws Exception {
        // ADMIN mode edits a country's config: usa starts with a1, bra with b1 and b2.
        System.setProperty("newsapp.type", "ADMIN");
        TestSupport.seed("{\"news\":{\"configs\":{\"usa\":{\"version\":1,\"sources\":[" + source("a1", "/f1", true, null)
                + "]},\"bra\":{\"version\":1,\"sources\":[" + source("b1", "/f2", true, null) + "," + source("b2", "/f3", true, null)
                + "]}},\"supported_country_codes\":[\"usa\",\"bra\",\"deu\"]}}");
        // start sets the category to usa, so the admin list shows usa's one source.
        Activity admin = start(SourceInfoAdminListActivity.class);
        TestSupport.waitFor(() -> adapter(admin).getSourceInfos().size() == 1);
        assertEquals("Source a1", adapter(admin).getSourceInfos().get(0).getName());
        admin.findViewById(R.id.floating_button).performClick();
        EditConfigSourceActivity editor = Robolectric.buildActivity(EditConfigSourceActivity.class, TestSupport.nextStarted(admin)).setup().get();
        ((EditText) editor.findViewById(R.id.edit_source_url)).setText(server.url("/f4").toString());
        bodies.put("/f4", TestSupport.rss(server.url("/").toString(), "Added"));
        editor.findViewById(R.id.edit_source_save).performClick();
        TestSupport.waitFor(() -> adapter(admin).getSourceInfos().size() == 2);

        // Done saves the group and then opens the country picker.
        shadowOf(admin).clickMenuItem(R.id.action_done);
        Intent picker = TestSupport.nextStarted(admin);
        assertEquals(CountryPickerActivity.class.getName(), picker.getComponent().getClassName());
        SourceGroup saved = component().getAppConfigControl().retrieveNewsAppConfig("usa");
        // The saved version goes from 1 to 2 and holds a1 plus the added source.
        assertEquals(2, saved.getVersion());
        assertEquals(2, saved.getSources().size());

        // Exceptions from other threads during the restart and reload are collected, so the test
        // can assert that none occurred.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        // The category is set as the picker would set it, before its OK result is delivered.
        component().getAppConfigControl().setCategory("bra");
        // An OK from the picker restarts through ProcessPhoenix, which the shadow turns into a
        // plain start of the splash.
        shadowOf(admin).receiveResult(picker, Activity.RESULT_OK, null);
        Intent restart = TestSupport.nextStarted(admin);
        Activity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class, restart).setup().get();
        // The splash routes back to the admin list, which now loads bra's two sources.
        Activity reloaded = Robolectric.buildActivity(SourceInfoAdminListActivity.class, TestSupport.nextStarted(splash)).setup().get();
        TestSupport.waitFor(() -> adapter(reloaded).getSourceInfos().size() == 2);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(Collections.emptyList(), thrown);
        shadowOf(reloaded).clickMenuItem(R.id.action_done);
        TestSupport.nextStarted(reloaded);
        // A second Done stores bra's two sources.
        assertEquals(2, component().getAppConfigControl().retrieveNewsAppConfig("bra").getSources().size());
    }

    @Test
    public void demoWithoutSourcesMakesTheConfigInTheEditor() throws Exception {
        // DEMO mode with a seed that has no configs at all.
        System.setProperty("newsapp.type", "DEMO");
        TestSupport.seed("{\"news\":{\"supported_country_codes\":[\"usa\"]}}");
        String url = server.url("/demo").toString();
        bodies.put("/demo", TestSupport.rss(server.url("/").toString(), "Demo one", "Demo two"));
        // Without a config the splash opens the app config editor, as start asserts.
        Activity editor = start(EditAppConfigSourceActivity.class);
        ((EditText) editor.findViewById(R.id.edit_appconfig_url)).setText(url);
        ((EditText) editor.findViewById(R.id.edit_appconfig_name)).setText("My Demo");
        editor.findViewById(R.id.edit_appconfig_save).performClick();

        // Saving builds the config from the entered URL and name and goes on to the main screen.
        Intent next = TestSupport.nextStarted(editor);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The entered name becomes the app title.
        assertEquals("My Demo", String.valueOf(main.getSupportActionBar().getTitle()));
        TestSupport.waitFor(() -> {
            RecyclerView articles = main.findViewById(R.id.recycler_view);
            return tabCount(main) == 1 && articles != null && articles.getAdapter() != null && articles.getAdapter().getItemCount() == 2;
        });
    }

    /** The restart without ending the test's process: the next screen is only started. */
    @Implements(ProcessPhoenix.class)
    public static class ShadowProcessPhoenix {
        @Implementation
        protected static void triggerRebirth(Context context, Intent... intents) {
            context.startActivity(intents[0]);
        }
    }

    /** A source of the database seed, served at the path when it is a feed. */
    private String source(String id, String path, boolean enabled, String color) {
        // Only paths starting with "/f" get a one-item feed titled id + " news"; "/none1" to
        // "/none9" get no body.
        if (path.startsWith("/f")) {
            bodies.put(path, TestSupport.rss(server.url("/").toString(), id + " news"));
        }
        // For example source("s1", "/f1", true, "#336699") gives {"id":"s1","name":"Source
        // s1","url":"<server>/f1","enabled":true,"color":"#336699"}; a null colour leaves the key
        // out.
        return "{\"id\":\"" + id + "\",\"name\":\"Source " + id + "\",\"url\":\"" + server.url(path) + "\",\"enabled\":" + enabled
                + (color == null ? "" : ",\"color\":\"" + color + "\"") + "}";
    }

    /**
     * The three supported country codes account for the three country headers in the source lists.
     */
    private static void seed(String category, String sources) throws Exception {
        TestSupport.seed("{\"news\":{\"configs\":{\"" + category + "\":{\"version\":1,\"appName\":\"News\",\"sources\":["
                + sources + "]}},\"supported_country_codes\":[\"usa\",\"bra\",\"deu\"]}}");
    }

    /**
     * The app's own component, so the test reads the same controls the screens write to.
     */
    private static NewsAppComponent component() {
        return DaggerHelper.getNewsAppComponent(RuntimeEnvironment.getApplication());
    }

    /** Launches the app with the category usa and opens the screen the splash starts. */
    private static <T extends Activity> T start(Class<T> screen) {
        // commit writes synchronously, so the splash finds the category as soon as it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_newsapp_category", "usa").commit();
        // setup runs the splash through create, start and resume, which start its next screen.
        Activity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class).setup().get();
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static MainActivity startMain() {
        return start(MainActivity.class);
    }

    /** Drawer > Sources. */
    private static SourceInfoListActivity openSources(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.drawer_sources));
        return Robolectric.buildActivity(SourceInfoListActivity.class, TestSupport.nextStarted(main)).setup().get();
    }

    private static SourceInfoAdapter adapter(Activity list) {
        return (SourceInfoAdapter) ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter();
    }

    private static int tabCount(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        // Zero until the pager has an adapter, so waitFor can poll before the tabs exist.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /** The row of the list at the position, laid out. */
    private static android.view.View row(Activity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Scrolling alone does not lay out the rows, so the recycler is measured and laid out tall
        // enough; without that the view holder lookup can return null.
        recycler.scrollToPosition(position);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 10000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
