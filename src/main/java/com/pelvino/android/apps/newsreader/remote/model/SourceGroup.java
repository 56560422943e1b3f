/*
 * Carries one category's settings and feed list between the JSON asset, the realtime database and
 * the device, and flattens them for a partial database update. toMap always writes the six
 * primitive fields, adds each nullable string only when it is set, turns the private ads into
 * generic Gson lists and maps, and appends the sources through SourceEntry.toMap only when the
 * caller asks for them. Field names double as the JSON names Gson reads and as the keys toMap
 * writes, so renaming one changes the stored key.
 */
package com.pelvino.android.apps.newsreader.remote.model;

import com.google.gson.Gson;
import com.pelvino.android.commons.ads.PrivateAdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The config of one category (country) as stored in the realtime database under
 * configsPath/category, and as read from assets/data.json. A plain POJO for Gson and Firebase.
 * FavoriteIcons.convert turns it into the app's AppConfig.
 */
public class SourceGroup {

    /** Raised by the admin on each save; devices take a config only when its version is higher. */
    private int version;
    private String appName;
    /** Colour as "#RRGGBB". */
    private String primaryColor;
    /** True when the config rebrands the app (name, colour, contacts). */
    private boolean overrider;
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
     * Kept as PrivateAdInfo objects; toMap converts them so that the database map holds no custom
     * classes.
     */
    private List<PrivateAdInfo> privateAds;
    /**
     * May hold null entries; toMap, like FavoriteIcons.convert, skips them.
     */
    private List<SourceEntry> sources;

    public SourceGroup() {
    }

    /**
     * The group as a value for DatabaseReference.updateChildren: the non-null fields keyed by
     * field name (private ads as plain maps); with withSources the sources go under "sources" as a list of SourceEntry maps.
     */
    public Map<String, Object> toMap(boolean withSources) {
        // The primitives are written even when false or zero, so every updateChildren call with
        // this map sets the version and all five flags; a primitive has no unset state to leave
        // out.
        Map<String, Object> map = new HashMap<>();
        map.put("version", version);
        map.put("overrider", overrider);
        map.put("disabled", disabled);
        map.put("promotionalAdsDisabled", promotionalAdsDisabled);
        map.put("socialAdsDisabled", socialAdsDisabled);
        map.put("promoOnAboutPageDisabled", promoOnAboutPageDisabled);
        put(map, "appName", appName);
        put(map, "primaryColor", primaryColor);
        put(map, "feedbackEmail", feedbackEmail);
        put(map, "websiteUrl", websiteUrl);
        put(map, "facebookPageId", facebookPageId);
        put(map, "twitterPageId", twitterPageId);
        put(map, "gplusPageId", gplusPageId);
        put(map, "admobPublisherId", admobPublisherId);
        put(map, "admobInterstitialId", admobInterstitialId);
        if (privateAds != null) {
            // PrivateAdInfo is a Gson POJO: its JSON tree gives plain maps the database can hold.
            Gson gson = new Gson();
            // Reading the tree back as a raw List gives Gson's own lists and maps of strings,
            // booleans and doubles, so a whole-number field of PrivateAdInfo reaches the database
            // as a double.
            map.put("privateAds", gson.fromJson(gson.toJsonTree(privateAds), List.class));
        }
        // Without withSources the key is absent, so updateChildren leaves the stored sources as
        // they are; with it the new list replaces them whole. Example: sources [a, null, b] become
        // two maps, at indices 0 and 1.
        if (withSources && sources != null) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (SourceEntry entry : sources) {
                if (entry != null) {
                    list.add(entry.toMap());
                }
            }
            map.put("sources", list);
        }
        return map;
    }

    /**
     * Leaving a null value out means updateChildren does not overwrite the stored child under that
     * key.
     */
    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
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
    public List<SourceEntry> getSources() { return sources; }
    public void setSources(List<SourceEntry> sources) { this.sources = sources; }

    @Override
    public String toString() {
        // The count includes null source entries. A group at version 3 named News with two sources
        // prints SourceGroup{v3, News, sources=2}, and a null list prints sources=0.
        return "SourceGroup{v" + version + ", " + appName + ", sources=" + (sources == null ? 0 : sources.size()) + "}";
    }
}
