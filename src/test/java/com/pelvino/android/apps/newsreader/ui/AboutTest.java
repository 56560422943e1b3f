/*
 * Drives the about page from the drawer of a started main screen and checks everything on it:
 * version text, a private ad and the order-an-app link. It also covers two social links, the
 * credits menu entry and a hidden colour picker. The private ad is put into the seed by text
 * substitution and has to be loaded by the ads manager before the about page opens. Two social app
 * packages are installed first so that both featured links appear. The last step sets a toolbar
 * colour through the picker and checks that a newly built screen also uses it.
 */
package com.pelvino.android.apps.newsreader.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.apps.newsreader.ui.activity.AboutActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SearchArticlesActivity;
import com.pelvino.android.commons.R;
import com.pelvino.android.commons.ui.activity.CreditsPageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about page, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * The rule starts the server before setUp runs, so server.url can be called there.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The single source's feed at "/feed" holds one article, "One"; any other path gets 404.
        TestSupport.serve(server, Collections.singletonMap("/feed", TestSupport.rss(server.url("/").toString(), "One")));
    }

    @Test
    public void showsVersionSocialRowsAdCreditsAndAColourPickerThatRecoloursTheApp() throws Exception {
        // Installing both packages lets the page show its two featured-app links; the count of 2
        // below relies on this.
        for (String app : new String[]{"com.facebook.katana", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // The replace puts a privateAds array right after "version":1, so it depends on the exact
        // text seedWithCategory writes. The "about" tag on the ad is what this test expects the
        // about page to show.
        TestSupport.seed(TestSupport.seedWithCategory("usa", new String[]{"s1", "Source One", server.url("/feed").toString()})
                .replace("\"version\":1,", "\"version\":1,\"privateAds\":[{\"id\":\"a1\",\"title\":\"Our own app\",\"tags\":[\"about\"]}],"));
        MainActivity main = TestSupport.startApp("usa", MainActivity.class);
        // The about page is opened only after the ads manager holds the private ad, so that the ad
        // container is filled when the page starts.
        TestSupport.waitFor(() -> !DaggerHelper.getNewsAppComponent(main).getAppConfigControl().getAdsManager().getPrivateAds().isEmpty());
        main.getNavigationView().getMenu().performIdentifierAction(R.id.drawer_about, 0);
        // The drawer action starts the about page at once, so the intent is read without waiting.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // These are compared with the version name and code the test build reports, "1.0" and 1.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version_name)).getText().toString());
        assertEquals("1", ((TextView) about.findViewById(R.id.about_version_code)).getText().toString());
        ViewGroup ad = about.findViewById(R.id.private_ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Our own app", ((TextView) ad.findViewById(R.id.title)).getText().toString());

        // The button sends ACTION_VIEW with the URL kept in the commons_order_an_app_url string.
        about.findViewById(R.id.order_an_app).performClick();
        Intent order = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, order.getAction());
        assertEquals(about.getString(R.string.commons_order_an_app_url), order.getDataString());

        // The first link opens an app-scheme page URI. The second opens a web URL aimed at the
        // installed package through setPackage.
        ViewGroup links = about.findViewById(R.id.about_featured_applinks_container);
        assertEquals(2, links.getChildCount());
        links.getChildAt(0).performClick();
        assertEquals("fb://page/newsapp", shadowOf(about).getNextStartedActivity().getDataString());
        links.getChildAt(1).performClick();
        Intent twitter = shadowOf(about).getNextStartedActivity();
        assertEquals("https://twitter.com/newsapp", twitter.getDataString());
        assertEquals("com.twitter.android", twitter.getPackage());

        // The toolbar menu is filled in only after the looper runs, so the credits item is waited
        // for before it is checked.
        TestSupport.waitFor(() -> about.getToolbar().getMenu().findItem(R.id.action_credits_page) != null);
        assertTrue(about.getToolbar().getMenu().findItem(R.id.action_credits_page).isVisible());
        shadowOf(about).clickMenuItem(R.id.action_credits_page);
        Intent credits = shadowOf(about).getNextStartedActivity();
        assertEquals(CreditsPageActivity.class.getName(), credits.getComponent().getClassName());
        CreditsPageActivity creditsPage = Robolectric.buildActivity(CreditsPageActivity.class, credits).setup().get();
        // The credits page is built from the intent the menu click started; its text is expected
        // to name the OkHttp library.
        assertTrue(((TextView) creditsPage.findViewById(R.id.credits_text)).getText().toString().contains("OkHttp"));

        View logo = about.findViewById(R.id.logo);
        // The picker stays hidden before each of the first seven long-presses and shows only after
        // the seventh.
        for (int i = 0; i < 7; i++) {
            assertEquals(View.GONE, about.findViewById(R.id.about_color_picker).getVisibility());
            logo.performLongClick();
        }
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_color_picker).getVisibility());
        ((ColorPicker) about.findViewById(R.id.picker)).setColor(0xFF336699);
        // Setting the picker colour recolours this page's toolbar with the exact ARGB value.
        assertEquals(0xFF336699, ((ColorDrawable) about.getToolbar().getBackground()).getColor());
        // A new screen built afterwards gets the same toolbar colour, so the choice outlives the
        // about page.
        SearchArticlesActivity next = Robolectric.buildActivity(SearchArticlesActivity.class).setup().get();
        assertEquals(0xFF336699, ((ColorDrawable) next.getToolbar().getBackground()).getColor());
    }
}
