/*
 * Checks the thumbnail and theme-colour pass that runs after the first feed download at startup.
 * Two sources each serve a one-item RSS feed, and each item links to an article page that the pass
 * reads for a thumbnail image and a theme colour. The test starts the splash screen, waits until
 * both articles are stored and none lacks a thumbnail, then checks the stored image URLs. It also
 * checks that the dark colour is kept as the source colour and the light one is not.
 */
package com.pelvino.android.apps.newsreader.refresh;

import android.preference.PreferenceManager;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.injection.modules.NewsAppComponent;
import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The thumbnail pass that follows each download at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailPassTest {

    /**
     * As a JUnit rule the server is started before the test and shut down after it, so each test
     * gets its own port.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void fillsThumbnailsFromTheArticlePagesAndKeepsOnlyADarkThemeColour() throws Exception {
        // The URL ends in "/", so paths are appended straight onto it, as in base + "a".
        String base = server.url("/").toString();
        Map<String, String> bodies = new HashMap<>();
        bodies.put("/a", TestSupport.rss(base, "A1"));
        bodies.put("/b", TestSupport.rss(base, "B1"));
        // TestSupport.rss builds every item link as base + "a/" + title, so the page for B1 from
        // feed "/b" is served at "/a/B1" too. This page gives a dark theme colour and an og:image
        // meta tag.
        bodies.put("/a/A1", "<html><head><meta name=\"theme-color\" content=\"#1a237e\">"
                + "<meta property=\"og:image\" content=\"" + base + "img/a1.jpg\"></head><body>A1</body></html>");
        // This page has a light theme colour and no og:image; its image comes only from the
        // JSON-LD "image.url" field.
        bodies.put("/a/B1", "<html><head><meta name=\"theme-color\" content=\"#fafafa\"><script type=\"application/ld+json\">"
                + "{\"image\":{\"url\":\"" + base + "img/b1.png\"}}</script></head><body>B1</body></html>");
        TestSupport.serve(server, bodies);
        TestSupport.seed(TestSupport.seedWithCategory("usa",
                new String[]{"a", "Alpha", base + "a"}, new String[]{"b", "Beta", base + "b"}));
        // The category preference selects which seeded config the splash screen loads; it must
        // match the category passed to seedWithCategory.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_newsapp_category", "usa").commit();

        Robolectric.buildActivity(NewsReaderSplashScreenActivity.class).setup();

        NewsAppComponent app = DaggerHelper.getNewsAppComponent(RuntimeEnvironment.getApplication());
        // Both parts are needed: before any download the list of articles missing thumbnails is
        // also empty, so the count of 2 proves the feeds were read first.
        TestSupport.waitFor(() -> app.getArticlesControl().getArticlesMissingThumbnails(10).isEmpty()
                && app.getArticlesControl().countArticles() == 2);
        assertEquals(base + "img/a1.jpg", app.getArticlesControl().getArticleDetailByUrl(base + "a/A1").getThumbnailUrl());
        assertEquals(base + "img/b1.png", app.getArticlesControl().getArticleDetailByUrl(base + "a/B1").getThumbnailUrl());
        // The theme colour is stored upper-cased, so "#1a237e" from the page reads back as
        // "#1A237E".
        assertEquals("#1A237E", app.getSourceInfoControl().getSourceInfo("a").getColor());
        // The light "#fafafa" colour is dropped, so source "b" is left with no colour.
        assertNull(app.getSourceInfoControl().getSourceInfo("b").getColor());
    }
}
