/*
 * Assigns the given AppConfigManager to a CountryPickerActivity's repository field, with no check
 * and no other effect.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;

public final class CountryPickerInjector
{

    public static void injectCountryManager(CountryPickerActivity instance, AppConfigManager appConfigManager)
    {
        instance.repository = appConfigManager;
    }
}
