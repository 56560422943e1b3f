package com.pelvino.android.commons.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A table definition built by chaining addColumn calls; {@link BaseDatabaseHelper#createTables}
 * turns it into a CREATE TABLE statement.
 */
public class Table {

    private final String name;
    private final List<String> columnDefs = new ArrayList<>();

    public Table(String name) {
        this.name = name;
    }

    public Table addColumn(Column column) {
        return addColumn(column, false);
    }

    public Table addColumn(Column column, boolean primaryKey) {
        columnDefs.add(column.getName() + " " + column.getSqlType() + (primaryKey ? " PRIMARY KEY" : ""));
        return this;
    }

    /**
     * For example "CREATE TABLE IF NOT EXISTS articles (id TEXT PRIMARY KEY, url TEXT)".
     */
    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < columnDefs.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columnDefs.get(i));
        }
        return sql.append(")").toString();
    }
}
