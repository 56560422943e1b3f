package com.pelvino.android.commons.injection.modules;

import android.content.SharedPreferences;

import com.pelvino.android.commons.ads.PrivateAdsManager;
import com.pelvino.android.commons.ui.helper.Colorizer;

/**
 * The app-wide objects the commons code needs; the app's own component extends it.
 */
public interface CommonsAppComponent {

    Colorizer getColorizer();

    PrivateAdsManager getPrivateAdsManager();

    SharedPreferences getSharedPreferences();
}
