/*
 * Tests the component's AppConfigManager against a Firebase database seeded with a usa category
 * holding one source, with usa stored as the preferred category. The tests cover three rules. Only
 * a higher remote version replaces the stored config. An empty source list is refused unless the
 * newsapp.type system property is ADMIN. A stale source is written back under the invalid path of
 * the category.
 */
package com.pelvino.android.apps.newsreader.refresh;

import android.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;
import com.pelvino.android.apps.newsreader.appconfig.AppConfigNoSourcesException;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.AppConfig;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.remote.model.SourceEntry;
import com.pelvino.android.apps.newsreader.support.TestSupport;
import com.pelvino.android.commons.data.firebase.FirebaseDataLoader;
import com.pelvino.android.commons.util.TextFormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * AppConfigManager's rules, on the manager the component builds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    private AppConfigManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.seed(TestSupport.seedWithCategory("usa", new String[]{"s1", "One", "http://one/rss"}));
        // The manager reads the category from this preference, so both the configs path and the
        // invalid_configs path below end in usa.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_newsapp_category", "usa").commit();
        manager = DaggerHelper.getNewsAppComponent(RuntimeEnvironment.getApplication()).getAppConfigControl();
    }

    @After
    public void tearDown() {
        // Clears the type set by the empty-sources test so ADMIN does not carry over to other
        // tests.
        System.clearProperty("newsapp.type");
    }

    @Test
    public void onlyAHigherRemoteVersionReplacesTheStoredConfig() {
        // The first refresh stores the seeded group and reports a change.
        assertTrue(manager.refreshConfig(-1));
        assertEquals("News", manager.getAppConfig().getAppName());

        writeGroup(1, "Same version");
        // Writing version 1 again must neither report a change nor replace the stored name.
        assertFalse(manager.refreshConfig(-1));
        assertEquals("News", manager.getAppConfig().getAppName());

        writeGroup(2, "Newer");
        assertTrue(manager.refreshConfig(-1));
        assertEquals("Newer", manager.getAppConfig().getAppName());
    }

    @Test
    public void emptySourcesThrowForEveryTypeButAdmin() {
        try {
            manager.updateAppConfig(new AppConfig());
            fail("no sources accepted");
        } catch (AppConfigNoSourcesException expected) {
            // N_COUNTRY_READER needs sources
        }
        // Under ADMIN the same empty config is accepted and a non-null result comes back.
        System.setProperty("newsapp.type", "ADMIN");
        assertTrue(manager.updateAppConfig(new AppConfig()) != null);
    }

    @Test
    public void aStaleSourceIsWrittenUnderTheInvalidPathOfItsCategory() {
        SourceInfo source = new SourceInfo();
        source.setName("Broken");
        source.setUrl("http://broken.example/rss");
        source.setOrigin(SourceInfo.Origin.FIREBASE);

        manager.markSourceStale(source);

        SourceEntry written = new FirebaseDataLoader<SourceEntry>().loadData(FirebaseDatabase.getInstance().getReference()
                .child("news/invalid_configs/usa/" + TextFormatUtils.toKey(source.getUrl())), SourceEntry.class);
        assertEquals("http://broken.example/rss", written.getUrl());
    }

    /**
     * updateChildren changes only the two given children of news/configs/usa. The seeded sources
     * stay as they were.
     */
    private static void writeGroup(int version, String appName) {
        FirebaseDatabase.getInstance().getReference().child("news/configs/usa").updateChildren(
                new java.util.HashMap<String, Object>() {{
                    put("/version", version);
                    put("/appName", appName);
                }});
    }
}
