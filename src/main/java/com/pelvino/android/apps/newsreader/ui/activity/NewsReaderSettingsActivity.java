/*
 * Settings screen in the drawer hierarchy: it uses the commons settings layout, marks the settings
 * drawer item, and turns off both the drawer and back navigation.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import com.pelvino.android.resources.R;

public class NewsReaderSettingsActivity extends NewsAppNavigationActivity {

    @Override
    protected int getDrawerItemId() {
        return R.id.drawer_settings;
    }

    @Override
    protected int getLayoutId() {
        return com.pelvino.android.commons.R.layout.activity_settings;
    }

    @Override
    public boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public boolean isBackNavigationEnabled() {
        return false;
    }
}
