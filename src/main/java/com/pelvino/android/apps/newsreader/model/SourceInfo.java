package com.pelvino.android.apps.newsreader.model;

/**
 * A news source on the device: a row of the source_info table (NewsDatabaseHelper), also kept
 * inside AppConfig (Gson). Two sources are equal when their urls are.
 */
public class SourceInfo {

    /** Where a source came from. */
    public enum Origin {
        /** From the remote config (realtime database or the preloaded data.json). */
        FIREBASE,
        /** Added by the user on the device. */
        USER,
        /** Added in the DEMO app. */
        DEMO
    }

    private String id;
    private String name;
    private String url;
    private String type;
    private String logoUrl;
    private Origin origin;
    private String encoding;
    private String dateFormat;
    private String timeZone;
    private long lastUpdateTime;
    private long lastDownloadTime;
    private boolean enabled;
    private boolean stale;
    private String category;
    private String color;
    private boolean supportJavascript;
    private int priority;
    private boolean ampEnabled;

    public SourceInfo() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public Origin getOrigin() { return origin; }
    public void setOrigin(Origin origin) { this.origin = origin; }
    public String getEncoding() { return encoding; }
    public void setEncoding(String encoding) { this.encoding = encoding; }
    /** SimpleDateFormat pattern of the feed's dates, or null for the usual RSS/Atom formats. */
    public String getDateFormat() { return dateFormat; }
    public void setDateFormat(String dateFormat) { this.dateFormat = dateFormat; }
    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public long getLastUpdateTime() { return lastUpdateTime; }
    public void setLastUpdateTime(long lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
    /** Millis of the last download that brought articles; 0 or less means never (download due). */
    public long getLastDownloadTime() { return lastDownloadTime; }
    public void setLastDownloadTime(long lastDownloadTime) { this.lastDownloadTime = lastDownloadTime; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isStale() { return stale; }
    public void setStale(boolean stale) { this.stale = stale; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public boolean isSupportJavascript() { return supportJavascript; }
    public void setSupportJavascript(boolean supportJavascript) { this.supportJavascript = supportJavascript; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public boolean isAmpEnabled() { return ampEnabled; }
    public void setAmpEnabled(boolean ampEnabled) { this.ampEnabled = ampEnabled; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SourceInfo)) return false;
        SourceInfo other = (SourceInfo) o;
        return url != null ? url.equals(other.url) : (other.url == null && id != null && id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : (id != null ? id.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SourceInfo{" + id + ", " + name + ", " + url + ", enabled=" + enabled + ", stale=" + stale + "}";
    }
}
