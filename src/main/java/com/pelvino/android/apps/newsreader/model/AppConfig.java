/*
 * Holds one category's settings as plain fields: branding, contact and social ids, ad switches and
 * ids, private ads, and the list of sources. It has no logic beyond getters, setters and a short
 * toString. As a plain object with a no-arg constructor, Gson can write and read it whole.
 */
package com.pelvino.android.apps.newsreader.model;

import com.pelvino.android.commons.ads.PrivateAdInfo;

import java.util.List;

/**
 * The app's current configuration: the category's SourceGroup turned into app terms by
 * FavoriteIcons.convert, kept in memory by AppConfigManager and persisted with Persister (Gson).
 */
public class AppConfig {

    /**
     * With no annotations, Gson stores each field under its own name. Renaming a field therefore
     * changes its key in saved JSON, and a config saved before the rename loads with that field at
     * its default (0 for version).
     */
    private int version;
    private String appName;
    private String primaryColor;
    private boolean overrider;
    /**
     * Unset booleans read as false, so a config whose JSON lacks disabled is reported by
     * isDisabled as not disabled.
     */
    private boolean disabled;
    private boolean promotionalAdsDisabled;
    private boolean socialAdsDisabled;
    private boolean promoOnAboutPageDisabled;
    private String feedbackEmail;
    private String websiteUrl;
    private String facebookPageId;
    private String twitterPageId;
    private String gplusPageId;
    private String admobPublisherId;
    private String admobInterstitialId;
    /**
     * Lists are null, not empty, when never set or absent from the JSON, so callers have to check
     * for null. The setters keep the list passed in rather than a copy, so later changes to that
     * list show up here.
     */
    private List<PrivateAdInfo> privateAds;
    private List<SourceInfo> sources;

    /**
     * Gson can build the object through this constructor, which leaves every field at its Java
     * default until a setter or the JSON sets it.
     */
    public AppConfig() {
    }

    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getPrimaryColor() { return primaryColor; }
    public void setPrimaryColor(String primaryColor) { this.primaryColor = primaryColor; }
    public boolean isOverrider() { return overrider; }
    public void setOverrider(boolean overrider) { this.overrider = overrider; }
    public boolean isDisabled() { return disabled; }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }
    public boolean isPromotionalAdsDisabled() { return promotionalAdsDisabled; }
    public void setPromotionalAdsDisabled(boolean promotionalAdsDisabled) { this.promotionalAdsDisabled = promotionalAdsDisabled; }
    public boolean isSocialAdsDisabled() { return socialAdsDisabled; }
    public void setSocialAdsDisabled(boolean socialAdsDisabled) { this.socialAdsDisabled = socialAdsDisabled; }
    public boolean isPromoOnAboutPageDisabled() { return promoOnAboutPageDisabled; }
    public void setPromoOnAboutPageDisabled(boolean promoOnAboutPageDisabled) { this.promoOnAboutPageDisabled = promoOnAboutPageDisabled; }
    public String getFeedbackEmail() { return feedbackEmail; }
    public void setFeedbackEmail(String feedbackEmail) { this.feedbackEmail = feedbackEmail; }
    public String getWebsiteUrl() { return websiteUrl; }
    public void setWebsiteUrl(String websiteUrl) { this.websiteUrl = websiteUrl; }
    public String getFacebookPageId() { return facebookPageId; }
    public void setFacebookPageId(String facebookPageId) { this.facebookPageId = facebookPageId; }
    public String getTwitterPageId() { return twitterPageId; }
    public void setTwitterPageId(String twitterPageId) { this.twitterPageId = twitterPageId; }
    public String getGplusPageId() { return gplusPageId; }
    public void setGplusPageId(String gplusPageId) { this.gplusPageId = gplusPageId; }
    public String getAdmobPublisherId() { return admobPublisherId; }
    public void setAdmobPublisherId(String admobPublisherId) { this.admobPublisherId = admobPublisherId; }
    public String getAdmobInterstitialId() { return admobInterstitialId; }
    public void setAdmobInterstitialId(String admobInterstitialId) { this.admobInterstitialId = admobInterstitialId; }
    public List<PrivateAdInfo> getPrivateAds() { return privateAds; }
    public void setPrivateAds(List<PrivateAdInfo> privateAds) { this.privateAds = privateAds; }
    public List<SourceInfo> getSources() { return sources; }
    public void setSources(List<SourceInfo> sources) { this.sources = sources; }

    @Override
    public String toString() {
        // Counts the sources instead of printing them, and treats null as 0. For example, version
        // 3, name News and 12 sources give AppConfig{v3, News, overrider=false, disabled=false,
        // sources=12}.
        return "AppConfig{v" + version + ", " + appName + ", overrider=" + overrider + ", disabled=" + disabled
                + ", sources=" + (sources == null ? 0 : sources.size()) + "}";
    }
}
