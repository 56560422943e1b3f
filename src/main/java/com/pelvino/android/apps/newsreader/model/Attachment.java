package com.pelvino.android.apps.newsreader.model;

/**
 * A media item of an article (enclosure, media:content or a page image). Equal when type and url
 * are equal.
 */
public class Attachment {

    public enum Type {
        IMAGE, VIDEO
    }

    private Type type;
    /** MIME type as given by the feed, e.g. "image/jpeg"; may be empty. */
    private String mimeType;
    private String url;

    public Attachment() {
    }

    public Attachment(Type type, String mimeType, String url) {
        this.type = type;
        this.mimeType = mimeType;
        this.url = url;
    }

    public Type getType() { return type; }
    public String getUrl() { return url; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Attachment)) return false;
        Attachment other = (Attachment) o;
        return type == other.type && (url == null ? other.url == null : url.equals(other.url));
    }

    @Override
    public int hashCode() {
        return 31 * (type == null ? 0 : type.hashCode()) + (url == null ? 0 : url.hashCode());
    }

    @Override
    public String toString() {
        return "Attachment{" + type + ", " + url + "}";
    }
}
