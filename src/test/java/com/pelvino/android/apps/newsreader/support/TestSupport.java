package com.pelvino.android.apps.newsreader.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: seeding the database stand-in and waiting for background work.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Writes the JSON to a file on this machine and points the database stand-in at it. */
    public static void seed(String json) throws IOException {
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseDatabase.SEED_PROPERTY, file.getAbsolutePath());
        FirebaseDatabase.reset();
    }

    /** Serves each path's body from the server; any other path gives 404. */
    public static void serve(MockWebServer server, Map<String, String> bodies) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = bodies.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
    }

    /** An RSS 2.0 document with one item per title, dated a minute apart, newest first. */
    public static String rss(String base, String... titles) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < titles.length; i++) {
            items.append("<item><title>").append(titles[i]).append("</title><link>").append(base).append("a/")
                    .append(titles[i].replace(' ', '-')).append("</link><description>About ").append(titles[i])
                    .append("</description><pubDate>Mon, 14 Dec 2026 10:").append(String.format("%02d", 59 - i))
                    .append(":00 GMT</pubDate></item>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Feed</title>"
                + items + "</channel></rss>";
    }

    /** A seed whose category holds the given sources, each {id, name, url}. */
    public static String seedWithCategory(String category, String[]... sources) {
        StringBuilder list = new StringBuilder();
        for (String[] source : sources) {
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(source[0]).append("\",\"name\":\"")
                    .append(source[1]).append("\",\"url\":\"").append(source[2]).append("\",\"enabled\":true}");
        }
        return "{\"news\":{\"configs\":{\"" + category + "\":{\"version\":1,\"appName\":\"News\",\"sources\":["
                + list + "]}},\"supported_country_codes\":[\"usa\",\"bra\",\"deu\"]}}";
    }

    /** Waits for the next activity that the given one starts. */
    public static Intent nextStarted(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sets the category, starts the app from its launcher and opens the screen it routes to. */
    public static <T extends Activity> T startApp(String category, Class<T> screen) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_newsapp_category", category).commit();
        Activity splash = Robolectric.buildActivity(NewsReaderSplashScreenActivity.class).setup().get();
        Intent next = nextStarted(splash);
        if (!screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the start opened " + next.getComponent());
        }
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}
