/*
 * Robolectric tests of the navigation drawer that the news screens share. setUp serves a one-item
 * RSS feed on a per-test local server. Each test seeds a config, starts the app at a category with
 * TestSupport.startApp, triggers drawer items with performIdentifierAction, and inspects the
 * intent the shadow activity recorded as started next. Screens are then built from those intents
 * to check their own drawer state. The admin test sets the build-type property, and tearDown
 * clears it.
 */
package com.pelvino.android.apps.newsreader.ui;

import android.content.Intent;
import android.text.Spanned;
import android.view.Menu;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.apps.newsreader.thumbnail.CenteredImageSpan;
import com.pelvino.android.apps.newsreader.ui.activity.AboutActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsAppNavigationActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSettingsActivity;
import com.pelvino.android.apps.newsreader.ui.activity.ReadLaterListActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SearchArticlesActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoAdminListActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoListActivity;
import com.pelvino.android.commons.ui.activity.WebActivity;
import com.pelvino.android.resources.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer of the news screens: its items open their screens; an overrider config adds the
 * request-app mail and the pricing page.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Seeded sources point at /feed, which serves one item.
        TestSupport.serve(server, Collections.singletonMap("/feed", TestSupport.rss(server.url("/").toString(), "One")));
    }

    @After
    public void tearDown() {
        // Clears the build type so the ADMIN setting does not reach later tests in the same JVM.
        System.clearProperty("newsapp.type");
    }

    @Test
    public void eachItemOpensItsScreenThatMarksItAndNewSourcesGetABadge() throws Exception {
        TestSupport.seed(TestSupport.seedWithCategory("usa", new String[]{"s1", "Source One", server.url("/feed").toString()}));
        MainActivity main = TestSupport.startApp("usa", MainActivity.class);
        // The main screen marks the home item as checked in its own drawer.
        assertTrue(main.getNavigationView().getMenu().findItem(R.id.drawer_home).isChecked());
        // The config editor is a DEMO screen; this N_COUNTRY_READER drawer hides it.
        assertFalse(main.getNavigationView().getMenu().findItem(R.id.drawer_appconfig).isVisible());

        // The two arrays are paired by index: items[i] must open screens[i], so they must keep the
        // same length and order. Home comes last, leading back to MainActivity.
        int[] items = {R.id.drawer_search, R.id.drawer_read_later, R.id.drawer_sources, R.id.drawer_settings, R.id.drawer_about, R.id.drawer_home};
        Class<?>[] screens = {SearchArticlesActivity.class, ReadLaterListActivity.class, SourceInfoListActivity.class,
                NewsReaderSettingsActivity.class, AboutActivity.class, MainActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Fires the item's handler as a tap would; the flags argument is 0.
            main.getNavigationView().getMenu().performIdentifierAction(items[i], 0);
            // getNextStartedActivity takes the intent off the recorded queue, so each pass sees
            // only the activity its own item started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            NewsAppNavigationActivity screen = Robolectric.buildActivity((Class<NewsAppNavigationActivity>) screens[i], intent).setup().get();
            // Each opened screen must check its own item; the message is the class name, so a
            // failure names the screen.
            assertTrue(screens[i].getSimpleName(), screen.getNavigationView().getMenu().findItem(items[i]).isChecked());
        }

        CharSequence title = main.getNavigationView().getMenu().findItem(R.id.drawer_sources).getTitle();
        // Before the update, the sources title carries no CenteredImageSpan badge. A plain String
        // title passes because the instanceof check fails first.
        assertFalse(title instanceof Spanned && ((Spanned) title).getSpans(0, title.length(), CenteredImageSpan.class).length > 0);
        // Copies the stored sources into a new list and appends a source with only a name and URL
        // set.
        List<SourceInfo> sources = new ArrayList<>(DaggerHelper.getNewsAppComponent(main).getSourceInfoControl().getAllSources());
        SourceInfo added = new SourceInfo();
        added.setName("Source Two");
        added.setUrl(server.url("/two").toString());
        sources.add(added);
        // Saving the longer list makes the new source count as new, which the drawer then shows as
        // a badge.
        DaggerHelper.getNewsAppComponent(main).getSourceInfoControl().updateSources(sources);

        SearchArticlesActivity search = Robolectric.buildActivity(SearchArticlesActivity.class).setup().get();
        title = search.getNavigationView().getMenu().findItem(R.id.drawer_sources).getTitle();
        // A screen built after the update shows exactly one image span on the sources title.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), CenteredImageSpan.class).length);
    }

    @Test
    public void overriderConfigRequestsTheAppByMailAndShowsThePricingPage() throws Exception {
        // Inserts the overrider fields right after the version key. This depends on the seed text
        // containing that exact key and value; otherwise replace changes nothing and the overrider
        // items stay hidden.
        TestSupport.seed(TestSupport.seedWithCategory("usa", new String[]{"s1", "Source One", server.url("/feed").toString()})
                .replace("\"version\":1,", "\"version\":1,\"overrider\":true,\"feedbackEmail\":\"desk@paper.example\","
                        + "\"websiteUrl\":\"https://paper.example/\",\"primaryColor\":\"#336699\",\"twitterPageId\":\"papertw\","));
        MainActivity main = TestSupport.startApp("usa", MainActivity.class);
        Menu menu = main.getNavigationView().getMenu();
        // The request-app item is shown for an overrider config.
        assertTrue(menu.findItem(R.id.drawer_request_app).isVisible());

        menu.performIdentifierAction(R.id.drawer_request_app, 0);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject includes the seeded app name, "News".
        assertEquals("App request: News", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body must contain each configured field and the source's feed URL; the field is
        // the failure message.
        for (String field : new String[]{"desk@paper.example", "https://paper.example/", server.url("/feed").toString(), "#336699", "papertw"}) {
            assertTrue(field, text.contains(field));
        }

        menu.performIdentifierAction(R.id.drawer_pricing, 0);
        Intent pricing = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), pricing.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, pricing).setup().get();
        ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(com.pelvino.android.commons.R.id.web_fragment));
        // The pricing page opens in the in-app WebActivity at a fixed pricing URL.
        assertEquals("https://newsapp.example/newsreader/#pricing", webView.getLastLoadedUrl());
        // Robolectric's WebView does not load pages, so the page-finished callback is fired by
        // hand; after it, the toolbar title shows the loaded URL.
        webView.getWebViewClient().onPageFinished(web.findViewById(com.pelvino.android.commons.R.id.web_fragment), webView.getLastLoadedUrl());
        assertEquals("https://newsapp.example/newsreader/#pricing", String.valueOf(web.getToolbar().getTitle()));

        // The open-in-browser menu item hands the same URI that opened the pricing page to an
        // ACTION_VIEW intent.
        shadowOf(web).clickMenuItem(com.pelvino.android.commons.R.id.action_open_in_browswer);
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(pricing.getData(), browser.getData());
    }

    @Test
    public void anAdminOverriderConfigWithoutSourcesRequestsTheAppWithNoFeedUrl() throws Exception {
        System.setProperty("newsapp.type", "ADMIN");
        // This overrider config has an empty sources list, with "usa" as its only supported code.
        TestSupport.seed("{\"news\":{\"configs\":{\"usa\":{\"version\":1,\"appName\":\"News\",\"overrider\":true,\"sources\":[]}},"
                + "\"supported_country_codes\":[\"usa\"]}}");
        // In the ADMIN type, the app can be started directly at the admin sources list.
        SourceInfoAdminListActivity admin = TestSupport.startApp("usa", SourceInfoAdminListActivity.class);
        admin.getNavigationView().getMenu().performIdentifierAction(R.id.drawer_request_app, 0);
        String text = shadowOf(admin).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // With no source to report, the body's feed line shows "-" in place of a URL.
        assertTrue(text, text.contains("RSS URL: -"));
    }
}
