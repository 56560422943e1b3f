/*
 * Declares the SQLite schema of the news app, two tables (articles and source_info) in the file
 * newsapp3.db at schema version 6. onCreate hands getTables() to the inherited createTables and
 * then adds six single-column indexes. onUpgrade brings an older database forward with additive
 * ALTER TABLE steps chosen by oldVersion. After the steps it posts an UPGRADED DatabaseEvent
 * carrying both version numbers through the shared EventBus.
 */
package com.pelvino.android.apps.newsreader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvino.android.commons.database.BaseDatabaseHelper;
import com.pelvino.android.commons.database.Column;
import com.pelvino.android.commons.database.Table;
import com.pelvino.android.commons.event.DatabaseEvent;
import com.pelvino.android.commons.injection.annotations.ApplicationContext;
import com.pelvino.android.commons.util.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewsDatabaseHelper extends BaseDatabaseHelper {
    /**
     * Built once when the class loads; IF NOT EXISTS lets a statement run again on a database that
     * already has the index without failing.
     */
    private static final String articleUrlIndexSql = String.format("CREATE INDEX IF NOT EXISTS articles_url_idx ON %s (%s);", "articles", "url");
    private static final String articleFavoriteIndexSql = String.format("CREATE INDEX IF NOT EXISTS articles_favorite_idx ON %s (%s);", "articles", "favorite");
    private static final String articleReadIndexSql = String.format("CREATE INDEX IF NOT EXISTS articles_read_idx ON %s (%s);", "articles", "read");
    private static final String articleSourceInfoIdIndexSql = String.format("CREATE INDEX IF NOT EXISTS articles_source_info_id_idx ON %s (%s);", "articles", "source_info_id");
    private static final String sourceInfoUrlIndexSql = String.format("CREATE INDEX IF NOT EXISTS source_info_url_idx ON %s (%s);", "source_info", "url");
    private static final String sourceInfoEnabledIndexSql = String.format("CREATE INDEX IF NOT EXISTS source_info_enabled_idx ON %s (%s);", "source_info", "enabled");

    public NewsDatabaseHelper(@ApplicationContext Context context) {
        // Version 6 must match the highest "oldVersion < N" step in onUpgrade, so raising it needs
        // a new step there and the matching column in getTables.
        super(context, "newsapp3.db", 6);
    }

    /**
     * A fresh install takes every column straight from getTables, so none of the ALTER steps
     * apply; indexes are created after the tables because they refer to them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // tables
        createTables(db, getTables());
        // indexes
        db.execSQL(articleUrlIndexSql);
        timber.log.Timber.d("Creating index:: " + articleUrlIndexSql);
        db.execSQL(articleFavoriteIndexSql);
        timber.log.Timber.d("Creating index:: " + articleFavoriteIndexSql);
        db.execSQL(articleSourceInfoIdIndexSql);
        timber.log.Timber.d("Creating index:: " + articleSourceInfoIdIndexSql);
        db.execSQL(articleReadIndexSql);
        timber.log.Timber.d("Creating index:: " + articleReadIndexSql);

        db.execSQL(sourceInfoUrlIndexSql);
        timber.log.Timber.d("Creating index:: " + sourceInfoUrlIndexSql);
        db.execSQL(sourceInfoEnabledIndexSql);
        timber.log.Timber.d("Creating index:: " + sourceInfoEnabledIndexSql);
    }

    /**
     * The checks are independent and cumulative rather than else-if, so each missing version's
     * step runs in order; for example, oldVersion 3 runs the priority, amp_enabled and color
     * steps, skipping origin and category.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE source_info ADD origin TEXT");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE source_info ADD category TEXT");
            }
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE source_info ADD priority INTEGER");
            }
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE source_info ADD amp_enabled INTEGER");
            }
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE source_info ADD color TEXT");
            }

            // The event is posted from a separate thread after all ALTER statements have run, so
            // subscribers can see it in no fixed order relative to the log line below.
            new Thread(() -> postUpgradedEvent(oldVersion, newVersion)).start();
            timber.log.Timber.d("onUpgrade() finished...oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        } catch (Exception e) {
            timber.log.Timber.e(e, "Error on upgrading database.... oldVersion: " +  oldVersion + ", newVersion: " + newVersion);
            throw e;
        }

    }

    private static void postUpgradedEvent(int oldVersion, int newVersion) {
        EventBus.getInstance().post(new DatabaseEvent(DatabaseEvent.Type.UPGRADED, oldVersion, newVersion));
    }

    /**
     * Every column that onUpgrade adds (origin, category, priority, amp_enabled, color) is also
     * listed here, so new and upgraded databases both end up with those columns.
     */
    @Override
    protected List<Table> getTables() {
        List<Table> list = new ArrayList<>();

        // articles
        list.add(new Table("articles")
                .addColumn(new Column("id", String.class), true)
                .addColumn(new Column("url", String.class))
                .addColumn(new Column("title", String.class))
                .addColumn(new Column("description", String.class))
                .addColumn(new Column("thumbnail_url", String.class))
                .addColumn(new Column("date", Long.class))
                .addColumn(new Column("insertion_timestamp", Long.class))
                .addColumn(new Column("tags", String.class))
                .addColumn(new Column("attachments", String.class))
                .addColumn(new Column("favorite", Boolean.class))
                .addColumn(new Column("read", Boolean.class))
                .addColumn(new Column("source_info_id", Long.class))
                .addColumn(new Column("notified", Boolean.class))
        );

        // source_info
        list.add(new Table("source_info")
                .addColumn(new Column("id", String.class), true)
                .addColumn(new Column("url", String.class))
                .addColumn(new Column("type", String.class))
                .addColumn(new Column("logo_url", String.class))
                .addColumn(new Column("name", String.class))
                .addColumn(new Column("origin", String.class))
                .addColumn(new Column("encoding", String.class))
                .addColumn(new Column("date_format_pattern", String.class))
                .addColumn(new Column("time_zone", String.class))
                .addColumn(new Column("last_update_time", Long.class))
                .addColumn(new Column("last_download_time", Long.class))
                .addColumn(new Column("enabled", Boolean.class))
                .addColumn(new Column("stale", Boolean.class))
                .addColumn(new Column("category", String.class))
                .addColumn(new Column("color", String.class))
                .addColumn(new Column("support_javascript", Boolean.class))
                .addColumn(new Column("priority", Integer.class))
                .addColumn(new Column("amp_enabled", Integer.class))
        );

        return list;
    }
}
