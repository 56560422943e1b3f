package com.pelvino.android.commons.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * SQLiteOpenHelper whose subclasses describe their schema as {@link Table}s. Subclasses still
 * implement onCreate and onUpgrade, and call createTables from onCreate.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    protected abstract List<Table> getTables();

    protected void createTables(SQLiteDatabase db, List<Table> tables) {
        for (Table table : tables) {
            String sql = table.getCreateSql();
            timber.log.Timber.d("Creating table:: " + sql);
            db.execSQL(sql);
        }
    }
}
