package com.pelvino.android.apps.newsreader.model;

/**
 * An article together with its source's name and colour, as the lists and the detail screen show
 * it.
 */
public class ArticleDetail extends Article {

    private String sourceLabel;
    private String sourceColor;

    public ArticleDetail() {
    }

    /** The source's name. */
    public String getSourceLabel() { return sourceLabel; }
    public void setSourceLabel(String sourceLabel) { this.sourceLabel = sourceLabel; }
    /** The source's colour ("#RRGGBB"), or null. */
    public String getSourceColor() { return sourceColor; }
    public void setSourceColor(String sourceColor) { this.sourceColor = sourceColor; }
}
