/*
 * Holds one news item's fields behind plain getters and setters. It keeps a private attachment
 * list that every attachment method reaches through getAttachments, so the list is never null for
 * callers. The equals and hashCode methods share one identity key: the url when present, else the
 * id.
 */
package com.pelvino.android.apps.newsreader.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A news item: a row of the articles table (NewsDatabaseHelper). thumbnailUrl null means "not
 * looked up yet" and "" means "looked up, none found". Two articles are equal when their urls are
 * (or, without urls, their ids).
 */
public class Article {

    private String id;
    private String sourceId;
    private String title;
    private String description;
    private String url;
    private String thumbnailUrl;
    private long date;
    private boolean read;
    private boolean favorite;
    /**
     * Starts empty; setAttachments replaces it with a copy, so later changes to a caller's list do
     * not reach this article.
     */
    private List<Attachment> attachments = new ArrayList<>();

    public Article() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSourceId() { return sourceId; }
    public void setSourceId(String sourceId) { this.sourceId = sourceId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    /** Publication time in millis. */
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    /** Never null. */
    public List<Attachment> getAttachments() {
        // Rebuilds the list if the field was left null, so callers can add to the result without a
        // check; the live field is returned, not a copy.
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        // A null argument clears the list instead of storing null.
        this.attachments = attachments == null ? new ArrayList<>() : new ArrayList<>(attachments);
    }

    /** Adds the ones not yet present. */
    public void addAttachments(Collection<Attachment> more) {
        // Works on the live list, and duplicates are found with Attachment.equals (type and url),
        // so the same url as IMAGE and as VIDEO both stay; null entries are dropped, but more
        // itself must not be null.
        List<Attachment> list = getAttachments();
        for (Attachment attachment : more) {
            if (attachment != null && !list.contains(attachment)) {
                list.add(attachment);
            }
        }
    }

    public void removeAttachment(Attachment attachment) {
        // Any attachment with the same type and url removes the stored one; an absent one changes
        // nothing.
        getAttachments().remove(attachment);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Article)) return false;
        Article other = (Article) o;
        // Once either side has a url, ids are ignored: an article with url "u" and one with no url
        // but the same id are unequal.
        if (url != null || other.url != null) {
            return url != null && url.equals(other.url);
        }
        // With no url on either side, two articles that also both lack an id are unequal unless
        // they are the same object.
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Mirrors equals (url, else id, else 0), so equal articles always hash alike.
        return url != null ? url.hashCode() : (id != null ? id.hashCode() : 0);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + id + ", " + title + ", " + url + "}";
    }
}
