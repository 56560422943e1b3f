/*
 * Stores parsed feed articles in SQLite and reads them back as ArticleDetail rows joined to their
 * source, always newest first, through the shared query and read helpers. Writes that change what
 * lists show post an ArticleEvent on the EventBus, and saveArticles posts only after its
 * transaction commits. The notification flow calls getArticlesToNotify and then markAllNotified,
 * using the insertion_timestamp and notified columns that saveArticles fills. Recent searches are
 * kept outside the database, as one newline-joined preference string.
 */
package com.pelvino.android.apps.newsreader.refresh;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvino.android.apps.newsreader.database.NewsDatabaseHelper;
import com.pelvino.android.apps.newsreader.event.ArticleEvent;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.model.ArticleDetail;
import com.pelvino.android.apps.newsreader.model.Attachment;
import com.pelvino.android.apps.newsreader.parser.FeedParser;
import com.pelvino.android.commons.util.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The articles: the articles table of NewsDatabaseHelper, read together with their source's name
 * and colour (as ArticleDetail). An article is stored once per url. Attachments are kept as JSON
 * in the attachments column.
 */
public class ArticleRepository {

    /**
     * Package-visible so NewsDataManager can delete a removed source's articles from this table.
     */
    static final String TABLE = "articles";
    /** Articles older than this (by date and by storage time) are deleted, unless favorites. */
    static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(7);
    /**
     * Holds up to MAX_RECENT_SEARCHES queries joined by newlines, newest first.
     */
    private static final String PREF_RECENT_SEARCHES = "pref_recent_searches";
    private static final int MAX_RECENT_SEARCHES = 10;

    /**
     * A LEFT JOIN still returns articles whose source row is gone, with null name and colour.
     */
    private static final String JOIN = "articles a LEFT JOIN source_info s ON a.source_info_id = s.id";
    /**
     * The order of these columns must match the indexes read() uses; reordering one without the
     * other mislabels fields.
     */
    private static final String[] COLUMNS = {"a.id", "a.url", "a.title", "a.description", "a.thumbnail_url",
            "a.date", "a.attachments", "a.favorite", "a.read", "a.source_info_id", "s.name", "s.color"};
    private static final String NEWEST_FIRST = "a.date DESC";
    /**
     * Gson needs the full generic type to build Attachment elements rather than untyped maps.
     */
    private static final Type ATTACHMENT_LIST = new TypeToken<List<Attachment>>() { }.getType();

    private final NewsDatabaseHelper dbHelper;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public ArticleRepository(NewsDatabaseHelper dbHelper, SharedPreferences preferences) {
        this.dbHelper = dbHelper;
        this.preferences = preferences;
    }

    /** Deletes the articles that are not favorites and are older than seven days. */
    public void deleteOldArticles() {
        // One cutoff for both columns, so a row must be old by date and by storage time: with now
        // = 1,000,000,000 ms the cutoff is 395,200,000, and an old-dated article stored today
        // survives a week more.
        String cutoff = String.valueOf(System.currentTimeMillis() - MAX_AGE_MILLIS);
        int deleted = dbHelper.getWritableDatabase().delete(TABLE,
                "(favorite IS NULL OR favorite = 0) AND date < ? AND insertion_timestamp < ?",
                new String[]{cutoff, cutoff});
        // The null source id tells listeners that articles of any source may have gone.
        if (deleted > 0) {
            EventBus.getInstance().post(new ArticleEvent(ArticleEvent.Type.ITEMS_REMOVED, null));
        }
    }

    public long countArticles() {
        return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), TABLE);
    }

    /**
     * Stores the articles whose url is not stored yet; posts ITEMS_ADDED for each source that got
     * some.
     */
    public void saveArticles(List<Article> articles) {
        // Counts new rows per source id; the linked map posts events in the order sources first
        // appear.
        Map<String, Integer> added = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All inserts commit together; if one throws, the transaction ends unsuccessful, nothing
        // is kept and no event is posted.
        db.beginTransaction();
        try {
            for (Article article : articles) {
                // The url lookup runs inside the transaction, so a second copy of a url in the
                // same list sees the first insert and is skipped.
                if (article.getUrl() == null || DatabaseUtils.queryNumEntries(db, TABLE, "url = ?", new String[]{article.getUrl()}) > 0) {
                    continue;
                }
                // Fills the caller's article id from its url, so the Article passed in is changed.
                if (article.getId() == null) {
                    article.setId(FeedParser.idFor(article.getUrl()));
                }
                ContentValues v = new ContentValues();
                v.put("id", article.getId());
                v.put("url", article.getUrl());
                v.put("title", article.getTitle());
                v.put("description", article.getDescription());
                v.put("thumbnail_url", article.getThumbnailUrl());
                v.put("date", article.getDate());
                // The whole batch shares one storage time, which deleteOldArticles and
                // getArticlesToNotify compare against.
                v.put("insertion_timestamp", now);
                v.put("attachments", gson.toJson(article.getAttachments()));
                v.put("favorite", article.isFavorite() ? 1 : 0);
                v.put("read", article.isRead() ? 1 : 0);
                v.put("source_info_id", article.getSourceId());
                // New rows start unnotified so the next alert can announce them.
                v.put("notified", 0);
                // CONFLICT_IGNORE returns -1 when a constraint such as a clashing id blocks the
                // row; only real inserts are counted.
                if (db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    Integer count = added.get(article.getSourceId());
                    added.put(article.getSourceId(), count == null ? 1 : count + 1);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        for (String sourceId : added.keySet()) {
            EventBus.getInstance().post(new ArticleEvent(ArticleEvent.Type.ITEMS_ADDED, sourceId));
        }
    }

    /** Articles whose thumbnail was not looked up yet (null), newest first. */
    public List<Article> getArticlesMissingThumbnails(int limit) {
        // SQLiteDatabase.query takes the limit as a string.
        return query("a.thumbnail_url IS NULL", null, String.valueOf(limit));
    }

    /** Saves the article's title, description, thumbnail and attachments. */
    public void updateArticle(Article article) {
        ContentValues v = new ContentValues();
        v.put("title", article.getTitle());
        v.put("description", article.getDescription());
        v.put("thumbnail_url", article.getThumbnailUrl());
        v.put("attachments", gson.toJson(article.getAttachments()));
        // Matches by id and posts no event; an article without id updates nothing.
        dbHelper.getWritableDatabase().update(TABLE, v, "id = ?", new String[]{article.getId()});
    }

    /** Every article, newest first. */
    public List<Article> getArticles() {
        return query(null, null, null);
    }

    public ArticleDetail getArticleDetail(String articleId) {
        // Limit "1" keeps the read to one row; first() turns an empty result into null.
        return articleId == null ? null : first(query("a.id = ?", new String[]{articleId}, "1"));
    }

    public ArticleDetail getArticleDetailByUrl(String url) {
        return url == null ? null : first(query("a.url = ?", new String[]{url}, "1"));
    }

    public void setArticleRead(String articleId, boolean read) {
        ContentValues v = new ContentValues();
        v.put("read", read ? 1 : 0);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The source id is looked up only when a row changed, so the event names the article's
        // source.
        if (db.update(TABLE, v, "id = ?", new String[]{articleId}) > 0) {
            String sourceId = null;
            Cursor c = db.query(TABLE, new String[]{"source_info_id"}, "id = ?", new String[]{articleId}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    sourceId = c.getString(0);
                }
            } finally {
                c.close();
            }
            EventBus.getInstance().post(new ArticleEvent(ArticleEvent.Type.ARTICLE_READ, sourceId));
        }
    }

    /** Adds the article to (or removes it from) the read-later list. */
    public void setFavorite(Article article, boolean favorite) {
        article.setFavorite(favorite);
        ContentValues v = new ContentValues();
        v.put("favorite", favorite ? 1 : 0);
        // Matches by url, not id, and posts the event even when no row matched.
        dbHelper.getWritableDatabase().update(TABLE, v, "url = ?", new String[]{article.getUrl()});
        EventBus.getInstance().post(new ArticleEvent(ArticleEvent.Type.ARTICLE_BOOKMARK_CHANGED, article.getSourceId()));
    }

    /** The read-later list, newest first. The argument is not used. */
    public List<Article> getBookmarkedArticles(Object ignored) {
        return query("a.favorite = 1", null, null);
    }

    /** The source's articles, or with null those of every enabled source, newest first. */
    public List<Article> getArticlesBySource(String sourceId) {
        if (sourceId == null) {
            // Articles with no source row have a NULL s.enabled and are left out here.
            return query("s.enabled = 1", null, null);
        }
        return query("a.source_info_id = ?", new String[]{sourceId}, null);
    }

    /** Articles whose title or description holds the text, newest first. */
    public List<Article> searchArticles(String text) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        // Backslashes are escaped first so the escapes added for % and _ are not doubled:
        // "50%_off" becomes the pattern %50\%\_off%.
        String like = "%" + text.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        // ESCAPE makes SQLite treat the backslash as the escape character; the same pattern is
        // bound for both columns.
        return query("a.title LIKE ? ESCAPE '\\' OR a.description LIKE ? ESCAPE '\\'", new String[]{like, like}, null);
    }

    /** Keeps the query among the last ten searches (newest first) in the preferences. */
    public void recordSearch(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Newlines would split one query into two entries, so they become spaces.
        String query = text.trim().replace('\n', ' ');
        List<String> recent = new ArrayList<>();
        recent.add(query);
        String stored = preferences.getString(PREF_RECENT_SEARCHES, "");
        // An empty stored string splits to one empty entry, which is skipped; dropping an equal
        // older entry moves it to the front: stored "b\na" with query "a" saves "a\nb".
        for (String old : Arrays.asList(stored.split("\n"))) {
            if (!old.isEmpty() && !old.equals(query) && recent.size() < MAX_RECENT_SEARCHES) {
                recent.add(old);
            }
        }
        preferences.edit().putString(PREF_RECENT_SEARCHES, TextUtils.join("\n", recent)).apply();
    }

    /**
     * Articles of enabled sources that are not read, not notified yet and were stored after the
     * given time, newest first.
     */
    public List<Article> getArticlesToNotify(long storedAfter) {
        // NULL read or notified counts as 0; articles without an enabled source row are excluded.
        return query("s.enabled = 1 AND (a.read IS NULL OR a.read = 0) AND (a.notified IS NULL OR a.notified = 0)"
                + " AND a.insertion_timestamp > ?", new String[]{String.valueOf(storedAfter)}, null);
    }

    /** Marks every article stored until now as notified. */
    public void markAllNotified() {
        ContentValues v = new ContentValues();
        v.put("notified", 1);
        // Marks every unnotified row, whatever its source or storage time, not only those
        // getArticlesToNotify returned.
        dbHelper.getWritableDatabase().update(TABLE, v, "notified IS NULL OR notified = 0", null);
    }

    private List<Article> query(String selection, String[] args, String limit) {
        List<Article> result = new ArrayList<>();
        Cursor c = dbHelper.getReadableDatabase().query(JOIN, COLUMNS, selection, args, null, null, NEWEST_FIRST, limit);
        // The cursor is closed even when read throws, for example on unparsable attachment JSON.
        try {
            while (c.moveToNext()) {
                result.add(read(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private ArticleDetail read(Cursor c) {
        ArticleDetail a = new ArticleDetail();
        a.setId(c.getString(0));
        a.setUrl(c.getString(1));
        a.setTitle(c.getString(2));
        a.setDescription(c.getString(3));
        a.setThumbnailUrl(c.getString(4));
        a.setDate(c.getLong(5));
        String attachments = c.getString(6);
        // Only non-empty text is parsed; a stored "null" gives a null list.
        if (!TextUtils.isEmpty(attachments)) {
            List<Attachment> list = gson.fromJson(attachments, ATTACHMENT_LIST);
            a.setAttachments(list);
        }
        // Flags are stored as 0 or 1 integers; any non-zero value reads as true.
        a.setFavorite(c.getInt(7) != 0);
        a.setRead(c.getInt(8) != 0);
        a.setSourceId(c.getString(9));
        a.setSourceLabel(c.getString(10));
        a.setSourceColor(c.getString(11));
        return a;
    }

    private static ArticleDetail first(List<Article> list) {
        // The cast holds because read() builds only ArticleDetail objects.
        return list.isEmpty() ? null : (ArticleDetail) list.get(0);
    }
}
