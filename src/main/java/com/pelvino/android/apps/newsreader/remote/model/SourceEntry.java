package com.pelvino.android.apps.newsreader.remote.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One news source as stored in the realtime database (and in assets/data.json). A plain POJO for
 * Gson and Firebase: no-arg constructor, getters and setters. Boxed fields are optional; null
 * means "not given".
 */
public class SourceEntry {

    private String id;
    private String name;
    private String url;
    /** Feed type, e.g. "rss" or "atom"; informative only, the parser detects the format. */
    private String type;
    private String category;
    /** Colour as "#RRGGBB". */
    private String color;
    private String logoUrl;
    /** Whether the source starts enabled on a device; null means enabled. */
    private Boolean enabled;
    /** SimpleDateFormat pattern of the feed dates, when they are not RFC-822 or ISO-8601. */
    private String dateFormat;
    /** Time zone id for dates without an offset, e.g. "America/Sao_Paulo". */
    private String timeZone;
    /** Charset of the feed, e.g. "ISO-8859-1", when the document does not say it. */
    private String encoding;
    private Integer priority;
    private Boolean ampEnabled;
    private Boolean supportJavascript;

    public SourceEntry() {
    }

    /** The non-null fields, keyed by field name, for DatabaseReference.updateChildren. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        put(map, "id", id);
        put(map, "name", name);
        put(map, "url", url);
        put(map, "type", type);
        put(map, "category", category);
        put(map, "color", color);
        put(map, "logoUrl", logoUrl);
        put(map, "enabled", enabled);
        put(map, "dateFormat", dateFormat);
        put(map, "timeZone", timeZone);
        put(map, "encoding", encoding);
        put(map, "priority", priority);
        put(map, "ampEnabled", ampEnabled);
        put(map, "supportJavascript", supportJavascript);
        return map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public Boolean getEnabled() { return enabled; }
    public void setEnabled(Boolean enabled) { this.enabled = enabled; }
    public String getDateFormat() { return dateFormat; }
    public void setDateFormat(String dateFormat) { this.dateFormat = dateFormat; }
    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public String getEncoding() { return encoding; }
    public void setEncoding(String encoding) { this.encoding = encoding; }
    public Integer getPriority() { return priority; }
    public void setPriority(Integer priority) { this.priority = priority; }
    public Boolean getAmpEnabled() { return ampEnabled; }
    public void setAmpEnabled(Boolean ampEnabled) { this.ampEnabled = ampEnabled; }
    public Boolean getSupportJavascript() { return supportJavascript; }
    public void setSupportJavascript(Boolean supportJavascript) { this.supportJavascript = supportJavascript; }

    @Override
    public String toString() {
        return "SourceEntry{" + name + ", " + url + "}";
    }
}
