package com.pelvino.android.commons.ads;

import java.util.List;

/**
 * A house ad, read from the realtime database (one node per ad) or from JSON. Field names are the
 * keys of the data. Two ads are equal when their ids are (their urls when they have no id).
 */
public class PrivateAdInfo implements AdInfo {

    /** Unique key of the ad. */
    private String id;
    private String title;
    private String description;
    /** Small square image. */
    private String iconUrl;
    /** Large image (banner or card). */
    private String imageUrl;
    /** Click target: a web or store link. */
    private String url;
    /** Label of the action button, e.g. "Install". */
    private String callToAction;
    /** The advertised app; the ad is not shown where that app is installed. */
    private String packageName;
    /** Where the ad may show: source ids, "all" or "about". No tags means everywhere. */
    private List<String> tags;
    /** Rendered as a banner row instead of a card. */
    private boolean bannerAd;
    /** Promotes a social page rather than an app or product. */
    private boolean socialAd;

    public PrivateAdInfo() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getTags() {
        return tags;
    }

    public boolean isBannerAd() {
        return bannerAd;
    }

    public boolean isSocialAd() {
        return socialAd;
    }

    private String key() {
        return id != null ? id : url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrivateAdInfo)) {
            return false;
        }
        String key = key();
        return key != null ? key.equals(((PrivateAdInfo) o).key()) : ((PrivateAdInfo) o).key() == null;
    }

    @Override
    public int hashCode() {
        String key = key();
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PrivateAdInfo{id=" + id + ", title=" + title + ", url=" + url + ", tags=" + tags
                + ", bannerAd=" + bannerAd + ", socialAd=" + socialAd + "}";
    }
}
