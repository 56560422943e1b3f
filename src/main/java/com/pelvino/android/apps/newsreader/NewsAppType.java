package com.pelvino.android.apps.newsreader;

import android.content.Context;

import com.pelvino.android.resources.R;

/**
 * The flavour of the app, which changes its flow (see the switch in NewsReaderSplashScreenActivity
 * and the checks in AppConfigManager).
 */
public enum NewsAppType {
    /** Reader of one country's news; the user picks the country from a list. */
    N_COUNTRY_READER,
    /** Technology news; the country is only a starting region, other regions can be added. */
    TECH_NEWS,
    /** Agribusiness news; the country is only a starting region. */
    AGRONEGOCIOS_NOTICIAS,
    /** Editor of the remote configs of every category. */
    ADMIN,
    /** Demo app: the user builds a config in the app. */
    DEMO;

    /** System property that, when set, overrides the string resource nwsr_app_type. */
    public static final String PROPERTY = "newsapp.type";

    /**
     * The type named by the system property newsapp.type, else by the string resource
     * nwsr_app_type (e.g. "N_COUNTRY_READER").
     */
    public static NewsAppType getCurrent(Context context) {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            value = context.getString(R.string.nwsr_app_type);
        }
        return valueOf(value.trim());
    }

    /**
     * Whether the country picker selects the device's country by itself (the picker matches it
     * against its codes and shows the list when none matches). True for the themed apps, whose
     * country is just the region to start with; false for the country reader, where picking the
     * country is the user's choice, for the admin, who edits any category, and for the demo,
     * which never opens the picker.
     */
    public boolean shouldAutoPickCountry() {
        return this == TECH_NEWS || this == AGRONEGOCIOS_NOTICIAS;
    }
}
