/*
 * An immutable event describing one schema change: its kind plus the schema versions before and
 * after it. The constructor sets all three fields, and the getters and toString only read them.
 */
package com.pelvino.android.commons.event;

/**
 * Posted on the EventBus after the database schema changed.
 */
public class DatabaseEvent {

    public enum Type {
        /**
         * This is the enum's only constant, so every event of this type reports an upgrade.
         */
        UPGRADED
    }

    private final Type type;
    private final int oldVersion;
    private final int newVersion;

    public DatabaseEvent(Type type, int oldVersion, int newVersion) {
        this.type = type;
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    public Type getType() {
        return type;
    }

    public int getOldVersion() {
        return oldVersion;
    }

    public int getNewVersion() {
        return newVersion;
    }

    @Override
    public String toString() {
        return "DatabaseEvent{type=" + type + ", oldVersion=" + oldVersion + ", newVersion=" + newVersion + "}";
    }
}
