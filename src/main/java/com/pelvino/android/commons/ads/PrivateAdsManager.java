package com.pelvino.android.commons.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvino.android.commons.event.PrivateAdsEvent;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.EventBus;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Holds the house ads (no ad network) and picks one for a place. The ads are saved in the
 * preferences together with the config version they came with, so that a start with the same
 * config version reuses them instead of fetching them again.
 */
public class PrivateAdsManager {

    private static final String PREF_ADS = "commons_private_ads";
    private static final String PREF_ADS_VERSION = "commons_private_ads_version";
    /** Optional asset: a JSON array of ads shipped with the app. */
    private static final String PRELOADED_ADS_ASSET = "private_ads.json";
    private static final Type AD_LIST_TYPE = new TypeToken<List<PrivateAdInfo>>() {
    }.getType();

    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private final Random random = new Random();

    private volatile Set<PrivateAdInfo> privateAds = Collections.emptySet();
    private volatile long version;
    private volatile boolean promotionalAdsDisabled;
    private volatile boolean socialAdsDisabled;
    private volatile boolean promoOnAboutPageDisabled;

    public PrivateAdsManager(Context context, SharedPreferences preferences) {
        this.context = context.getApplicationContext();
        this.preferences = preferences;
    }

    /** The version of the config the ads belong to. */
    public void setVersion(long version) {
        this.version = version;
    }

    public void setPromotionalAdsDisabled(boolean promotionalAdsDisabled) {
        this.promotionalAdsDisabled = promotionalAdsDisabled;
    }

    public void setSocialAdsDisabled(boolean socialAdsDisabled) {
        this.socialAdsDisabled = socialAdsDisabled;
    }

    public void setPromoOnAboutPageDisabled(boolean promoOnAboutPageDisabled) {
        this.promoOnAboutPageDisabled = promoOnAboutPageDisabled;
    }

    /**
     * Takes the saved ads when they were saved for the current version. Returns true (and posts
     * ADS_LOADED) when there were any.
     */
    public boolean loadSavedAds() {
        String json = preferences.getString(PREF_ADS, null);
        if (json == null || preferences.getLong(PREF_ADS_VERSION, Long.MIN_VALUE) != version) {
            return false;
        }
        try {
            List<PrivateAdInfo> saved = gson.fromJson(json, AD_LIST_TYPE);
            if (saved == null || saved.isEmpty()) {
                return false;
            }
            privateAds = Collections.unmodifiableSet(new LinkedHashSet<>(saved));
        } catch (Exception e) {
            timber.log.Timber.e(e, "Unable to read saved private ads");
            return false;
        }
        EventBus.getInstance().post(new PrivateAdsEvent(PrivateAdsEvent.Type.ADS_LOADED));
        return true;
    }

    /**
     * The ads shipped in the asset private_ads.json; an empty list when there is none.
     */
    public List<PrivateAdInfo> retrievePreloadedPrivateAds() {
        try (Reader reader = new InputStreamReader(context.getAssets().open(PRELOADED_ADS_ASSET), "UTF-8")) {
            List<PrivateAdInfo> ads = gson.fromJson(reader, AD_LIST_TYPE);
            return ads != null ? ads : new ArrayList<>();
        } catch (Exception e) {
            timber.log.Timber.d("No preloaded private ads: " + e);
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the ads, saves them for the current version and posts ADS_LOADED.
     */
    public void setupAvailableAds(Collection<PrivateAdInfo> ads) {
        Set<PrivateAdInfo> set = new LinkedHashSet<>();
        if (ads != null) {
            for (PrivateAdInfo ad : ads) {
                if (ad != null) {
                    set.add(ad);
                }
            }
        }
        privateAds = Collections.unmodifiableSet(set);
        preferences.edit()
                .putString(PREF_ADS, gson.toJson(new ArrayList<>(set), AD_LIST_TYPE))
                .putLong(PREF_ADS_VERSION, version)
                .apply();
        EventBus.getInstance().post(new PrivateAdsEvent(PrivateAdsEvent.Type.ADS_LOADED));
    }

    /** Drops the ads in memory and the saved ones. */
    public void clearAds() {
        privateAds = Collections.emptySet();
        preferences.edit().remove(PREF_ADS).remove(PREF_ADS_VERSION).apply();
    }

    public Set<PrivateAdInfo> getPrivateAds() {
        return privateAds;
    }

    /**
     * An ad may be shown unless its kind (social or promotional) is disabled or the app it
     * advertises is already installed. The first argument (where the ad would go) is not used.
     */
    public boolean isPickable(Object ref, PrivateAdInfo ad) {
        if (ad == null) {
            return false;
        }
        if (ad.isSocialAd() ? socialAdsDisabled : promotionalAdsDisabled) {
            return false;
        }
        return ad.getPackageName() == null || !AppUtils.isPackageInstalled(context, ad.getPackageName());
    }

    /**
     * A random pickable ad tagged with the tag or "all" (untagged ads count as "all"); null when
     * there is none, or for {@link AdLocation#ABOUT} when ads on the about page are disabled.
     */
    public AdInfo getTaggedAdInfo(String tag) {
        if (AdLocation.ABOUT.equals(tag) && promoOnAboutPageDisabled) {
            return null;
        }
        List<PrivateAdInfo> matches = new ArrayList<>();
        for (PrivateAdInfo ad : privateAds) {
            if (hasTag(ad, tag) && isPickable(tag, ad)) {
                matches.add(ad);
            }
        }
        return matches.isEmpty() ? null : matches.get(random.nextInt(matches.size()));
    }

    private static boolean hasTag(PrivateAdInfo ad, String tag) {
        List<String> tags = ad.getTags();
        if (tags == null || tags.isEmpty()) {
            return true;
        }
        for (String t : tags) {
            if ("all".equalsIgnoreCase(t) || (t != null && t.equalsIgnoreCase(tag))) {
                return true;
            }
        }
        return false;
    }
}
