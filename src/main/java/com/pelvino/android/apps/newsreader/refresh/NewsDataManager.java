package com.pelvino.android.apps.newsreader.refresh;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvino.android.apps.newsreader.database.NewsDatabaseHelper;
import com.pelvino.android.apps.newsreader.event.ArticleEvent;
import com.pelvino.android.apps.newsreader.event.SourceInfoEvent;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.commons.util.EventBus;
import com.pelvino.android.commons.util.TextFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The news sources on the device: the source_info table of NewsDatabaseHelper. Sources that came
 * with a config update after the first one are "new" until the user sees or toggles them; their
 * ids are kept in SharedPreferences.
 */
public class NewsDataManager {

    static final String TABLE = "source_info";
    private static final String PREF_NEW_SOURCE_IDS = "pref_new_source_ids";
    private static final String ORDER = "priority DESC, name COLLATE NOCASE";

    protected final NewsDatabaseHelper dbHelper;
    protected final SharedPreferences preferences;
    /** getAllSources() of the whole table; shared with the copies made by the copy constructor. */
    private final AtomicReference<List<SourceInfo>> cache;

    public NewsDataManager(NewsDatabaseHelper dbHelper, SharedPreferences preferences) {
        this.dbHelper = dbHelper;
        this.preferences = preferences;
        this.cache = new AtomicReference<>();
    }

    /** A manager over the same database, preferences and cache as the other one. */
    protected NewsDataManager(NewsDataManager other) {
        this.dbHelper = other.dbHelper;
        this.preferences = other.preferences;
        this.cache = other.cache;
    }

    /**
     * Stores the sources of a new config. A source already stored keeps what the user set (enabled,
     * stale, download times, and its colour unless the config gives one); the others are added.
     * Config (FIREBASE) sources missing from the list are removed with their articles (favorites
     * stay). Sources added after the first fill are marked new.
     */
    public synchronized void updateSources(List<SourceInfo> sources) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Map<String, String> stored = new HashMap<>();
        Cursor c = db.query(TABLE, new String[]{"id", "origin"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                stored.put(c.getString(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        boolean firstFill = stored.isEmpty();
        Set<String> kept = new HashSet<>();
        Set<String> newIds = getNewSourceIds();
        db.beginTransaction();
        try {
            for (SourceInfo source : sources) {
                ensureId(source);
                if (!kept.add(source.getId())) {
                    continue;
                }
                if (source.getOrigin() == null) {
                    source.setOrigin(SourceInfo.Origin.FIREBASE);
                }
                if (stored.containsKey(source.getId())) {
                    ContentValues values = configValues(source);
                    if (!TextUtils.isEmpty(source.getColor())) {
                        values.put("color", source.getColor());
                    }
                    db.update(TABLE, values, "id = ?", new String[]{source.getId()});
                } else {
                    db.insert(TABLE, null, allValues(source));
                    if (!firstFill) {
                        newIds.add(source.getId());
                    }
                }
            }
            List<String> removed = new ArrayList<>();
            for (Map.Entry<String, String> row : stored.entrySet()) {
                boolean fromConfig = row.getValue() == null || SourceInfo.Origin.FIREBASE.name().equals(row.getValue());
                if (fromConfig && !kept.contains(row.getKey())) {
                    removed.add(row.getKey());
                }
            }
            deleteRows(db, removed);
            newIds.removeAll(removed);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        saveNewSourceIds(newIds);
        clearCache();
        EventBus.getInstance().post(new SourceInfoEvent(SourceInfoEvent.Type.ITEMS_SAVED));
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), TABLE);
    }

    public void clearCache() {
        cache.set(null);
    }

    /** Every stored source, enabled or not, by priority (highest first) and name. */
    public List<SourceInfo> getAllSources() {
        List<SourceInfo> sources = cache.get();
        if (sources == null) {
            sources = Collections.unmodifiableList(query(null, null));
            cache.set(sources);
        }
        return new ArrayList<>(sources);
    }

    /** The stored source with this id, or null. */
    public SourceInfo getSourceInfo(String id) {
        if (id == null) {
            return null;
        }
        List<SourceInfo> found = query("id = ?", new String[]{id});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Saves the source (adding it when it is not stored yet). The enabled flag of a stored source
     * is left as it is: toggleSource changes it.
     */
    public synchronized void updateSourceInfo(SourceInfo source) {
        ensureId(source);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = configValues(source);
        values.put("color", source.getColor());
        values.put("stale", source.isStale() ? 1 : 0);
        values.put("last_update_time", source.getLastUpdateTime());
        values.put("last_download_time", source.getLastDownloadTime());
        if (source.getOrigin() != null) {
            values.put("origin", source.getOrigin().name());
        }
        if (db.update(TABLE, values, "id = ?", new String[]{source.getId()}) == 0) {
            db.insert(TABLE, null, allValues(source));
        }
        clearCache();
        EventBus.getInstance().post(new SourceInfoEvent(SourceInfoEvent.Type.ITEMS_UPDATED, source.getId()));
    }

    public void updateColor(SourceInfo source, String color) {
        source.setColor(color);
        ContentValues values = new ContentValues();
        values.put("color", color);
        dbHelper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{source.getId()});
        clearCache();
        EventBus.getInstance().post(new SourceInfoEvent(SourceInfoEvent.Type.COLOR_CHANGED, source.getId()));
    }

    public boolean hasNewSources() {
        return !getNewSourceIds().isEmpty();
    }

    /** The enabled sources, by priority (highest first) and name. */
    public List<SourceInfo> getSelectedSources() {
        return query("enabled = 1", null);
    }

    /** Removes the sources and their articles (favorites stay). */
    public void deleteSources(String[] ids) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, ids);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            deleteRows(db, list);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Set<String> newIds = getNewSourceIds();
        if (newIds.removeAll(list)) {
            saveNewSourceIds(newIds);
        }
        clearCache();
        EventBus.getInstance().post(new SourceInfoEvent(SourceInfoEvent.Type.ITEM_REMOVED));
        EventBus.getInstance().post(new ArticleEvent(ArticleEvent.Type.ITEMS_REMOVED, null));
    }

    public boolean isNewSource(String id) {
        return id != null && getNewSourceIds().contains(id);
    }

    /** The source is no longer new. A source without id gets one. */
    public void markSourceSeen(SourceInfo source) {
        ensureId(source);
        Set<String> newIds = getNewSourceIds();
        if (newIds.remove(source.getId())) {
            saveNewSourceIds(newIds);
        }
    }

    /**
     * Flips the source's enabled flag and saves it; a source not stored yet (e.g. one of another
     * category in TECH_NEWS) is added as the user's own. Posts ENABLED_SOURCES_CHANGED.
     */
    public synchronized void toggleSource(SourceInfo source) {
        ensureId(source);
        source.setEnabled(!source.isEnabled());
        ContentValues values = new ContentValues();
        values.put("enabled", source.isEnabled() ? 1 : 0);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.update(TABLE, values, "id = ?", new String[]{source.getId()}) == 0) {
            source.setOrigin(SourceInfo.Origin.USER);
            db.insert(TABLE, null, allValues(source));
        }
        markSourceSeen(source);
        clearCache();
        EventBus.getInstance().post(new SourceInfoEvent(SourceInfoEvent.Type.ENABLED_SOURCES_CHANGED, source.getId()));
    }

    /** Sources matching the selection, by priority and name. */
    protected List<SourceInfo> query(String selection, String[] args) {
        List<SourceInfo> result = new ArrayList<>();
        Cursor c = dbHelper.getReadableDatabase().query(TABLE, null, selection, args, null, null, ORDER);
        try {
            while (c.moveToNext()) {
                result.add(read(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private static SourceInfo read(Cursor c) {
        SourceInfo s = new SourceInfo();
        s.setId(string(c, "id"));
        s.setUrl(string(c, "url"));
        s.setType(string(c, "type"));
        s.setLogoUrl(string(c, "logo_url"));
        s.setName(string(c, "name"));
        String origin = string(c, "origin");
        s.setOrigin(origin == null ? null : SourceInfo.Origin.valueOf(origin));
        s.setEncoding(string(c, "encoding"));
        s.setDateFormat(string(c, "date_format_pattern"));
        s.setTimeZone(string(c, "time_zone"));
        s.setLastUpdateTime(c.getLong(c.getColumnIndexOrThrow("last_update_time")));
        s.setLastDownloadTime(c.getLong(c.getColumnIndexOrThrow("last_download_time")));
        s.setEnabled(c.getInt(c.getColumnIndexOrThrow("enabled")) != 0);
        s.setStale(c.getInt(c.getColumnIndexOrThrow("stale")) != 0);
        s.setCategory(string(c, "category"));
        s.setColor(string(c, "color"));
        s.setSupportJavascript(c.getInt(c.getColumnIndexOrThrow("support_javascript")) != 0);
        s.setPriority(c.getInt(c.getColumnIndexOrThrow("priority")));
        s.setAmpEnabled(c.getInt(c.getColumnIndexOrThrow("amp_enabled")) != 0);
        return s;
    }

    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /** The columns a config sets. */
    private static ContentValues configValues(SourceInfo s) {
        ContentValues v = new ContentValues();
        v.put("url", s.getUrl());
        v.put("type", s.getType());
        v.put("logo_url", s.getLogoUrl());
        v.put("name", s.getName());
        v.put("encoding", s.getEncoding());
        v.put("date_format_pattern", s.getDateFormat());
        v.put("time_zone", s.getTimeZone());
        v.put("category", s.getCategory());
        v.put("support_javascript", s.isSupportJavascript() ? 1 : 0);
        v.put("priority", s.getPriority());
        v.put("amp_enabled", s.isAmpEnabled() ? 1 : 0);
        return v;
    }

    private static ContentValues allValues(SourceInfo s) {
        ContentValues v = configValues(s);
        v.put("id", s.getId());
        v.put("origin", (s.getOrigin() != null ? s.getOrigin() : SourceInfo.Origin.FIREBASE).name());
        v.put("color", s.getColor());
        v.put("enabled", s.isEnabled() ? 1 : 0);
        v.put("stale", s.isStale() ? 1 : 0);
        v.put("last_update_time", s.getLastUpdateTime());
        v.put("last_download_time", s.getLastDownloadTime());
        return v;
    }

    /** Deletes the source rows and their articles that are not favorites. */
    private static void deleteRows(SQLiteDatabase db, List<String> ids) {
        for (String id : ids) {
            db.delete(TABLE, "id = ?", new String[]{id});
            db.delete(ArticleRepository.TABLE, "source_info_id = ? AND (favorite IS NULL OR favorite = 0)", new String[]{id});
        }
    }

    /** A source without id gets the database key of its url, as the source editor makes it. */
    protected static void ensureId(SourceInfo source) {
        if (TextUtils.isEmpty(source.getId())) {
            source.setId(TextFormatUtils.toKey(source.getUrl()));
        }
    }

    private Set<String> getNewSourceIds() {
        return new HashSet<>(preferences.getStringSet(PREF_NEW_SOURCE_IDS, Collections.<String>emptySet()));
    }

    private void saveNewSourceIds(Set<String> ids) {
        preferences.edit().putStringSet(PREF_NEW_SOURCE_IDS, ids).apply();
    }
}
