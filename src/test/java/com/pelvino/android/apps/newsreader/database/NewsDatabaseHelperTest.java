/*
 * Checks the helper's SQLite schema under Robolectric in two ways. A new database must come out
 * with exact column lists and six named indexes. A hand-made version-1 file must be upgraded to
 * version 6 without losing its rows. The upgrade test also listens on the shared EventBus for the
 * UPGRADED event that reports the old and new version.
 */
package com.pelvino.android.apps.newsreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvino.android.commons.event.DatabaseEvent;
import com.pelvino.android.commons.util.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsDatabaseHelperTest {

    /**
     * Both lists are compared with equals, so the order must match the table definitions column
     * for column.
     */
    private static final List<String> ARTICLE_COLUMNS = Arrays.asList("id", "url", "title", "description",
            "thumbnail_url", "date", "insertion_timestamp", "tags", "attachments", "favorite", "read",
            "source_info_id", "notified");
    private static final List<String> SOURCE_COLUMNS = Arrays.asList("id", "url", "type", "logo_url", "name",
            "origin", "encoding", "date_format_pattern", "time_zone", "last_update_time", "last_download_time",
            "enabled", "stale", "category", "color", "support_javascript", "priority", "amp_enabled");

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newDatabaseHasBothTablesTheirColumnsAndIndexes() {
        SQLiteDatabase db = new NewsDatabaseHelper(context).getWritableDatabase();

        assertEquals(ARTICLE_COLUMNS, columns(db, "articles"));
        assertEquals(SOURCE_COLUMNS, columns(db, "source_info"));
        List<String> indexes = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND name LIKE ?",
                new String[]{"%_idx"})) {
            while (c.moveToNext()) {
                indexes.add(c.getString(0));
            }
        }
        // In LIKE, the underscore matches any single character. The count therefore covers every
        // index whose name ends in one character followed by idx, and adding such an index
        // elsewhere changes this number.
        assertEquals(6, indexes.size());
        assertTrue(indexes.containsAll(Arrays.asList("articles_url_idx", "articles_favorite_idx", "articles_read_idx",
                "articles_source_info_id_idx", "source_info_url_idx", "source_info_enabled_idx")));
    }

    @Test
    public void versionOneDatabaseUpgradesStepByStepAndKeepsItsRows() throws Exception {
        // Builds the file under the name the helper opens. The old-version assertion of 1 below
        // only holds if the helper finds this file rather than creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("newsapp3.db"), null);
        // An older source_info without origin, category, color, priority and amp_enabled, so the
        // upgrade has to add them.
        old.execSQL("CREATE TABLE source_info (id TEXT PRIMARY KEY, url TEXT, type TEXT, logo_url TEXT, name TEXT,"
                + " encoding TEXT, date_format_pattern TEXT, time_zone TEXT, last_update_time INTEGER,"
                + " last_download_time INTEGER, enabled INTEGER, stale INTEGER, support_javascript INTEGER)");
        ContentValues row = new ContentValues();
        row.put("id", "s1");
        row.put("name", "Old source");
        old.insert("source_info", null, row);
        // Marks the file as version 1, which makes opening it through the helper run the upgrade
        // path rather than creation.
        old.setVersion(1);
        old.close();

        UpgradeListener listener = new UpgradeListener();
        // Registered before the helper opens the file so the UPGRADED post cannot be missed.
        // Unregistering in finally keeps the listener off the singleton bus for later tests.
        EventBus.getInstance().register(listener);
        try {
            SQLiteDatabase db = new NewsDatabaseHelper(context).getWritableDatabase();

            assertEquals(6, db.getVersion());
            assertTrue(columns(db, "source_info").containsAll(
                    Arrays.asList("origin", "category", "priority", "amp_enabled", "color")));
            try (Cursor c = db.query("source_info", new String[]{"name"}, "id = ?", new String[]{"s1"}, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("Old source", c.getString(0));
            }
            // The bus calls subscribers on the posting thread, which need not be this one, so the
            // test waits on the latch for up to ten seconds.
            assertTrue(listener.latch.await(10, TimeUnit.SECONDS));
            assertEquals(1, listener.event.getOldVersion());
            assertEquals(6, listener.event.getNewVersion());
        } finally {
            EventBus.getInstance().unregister(listener);
        }
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    /**
     * Keeps the first UPGRADED event for the test thread and ignores other DatabaseEvent types.
     * The field is volatile because the posting thread writes it and the test thread reads it.
     */
    public static class UpgradeListener {
        final CountDownLatch latch = new CountDownLatch(1);
        volatile DatabaseEvent event;

        @Subscribe
        public void onDatabaseEvent(DatabaseEvent event) {
            if (event.getType() == DatabaseEvent.Type.UPGRADED) {
                this.event = event;
                latch.countDown();
            }
        }
    }
}
