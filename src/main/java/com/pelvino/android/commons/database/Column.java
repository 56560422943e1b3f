package com.pelvino.android.commons.database;

/**
 * One column of a {@link Table}: a name and the Java type of its values, mapped onto an SQLite
 * type (String to TEXT, Long/Integer/Boolean to INTEGER, Double/Float to REAL).
 */
public class Column {

    private final String name;
    private final String sqlType;

    public Column(String name, Class<?> type) {
        this.name = name;
        this.sqlType = toSqlType(type);
    }

    String getName() {
        return name;
    }

    String getSqlType() {
        return sqlType;
    }

    private static String toSqlType(Class<?> type) {
        if (type == Long.class || type == Integer.class || type == Boolean.class
                || type == long.class || type == int.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == Double.class || type == Float.class || type == double.class || type == float.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
