/*
 * Settings screen hosted in the navigation drawer: it supplies its layout and drawer item, keeps
 * the drawer unlocked and shows no back-navigation arrow.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import com.pelvino.android.app.R;

public class SettingsActivity extends NewsAppNavigationActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected int getDrawerItemId() {
        return R.id.drawer_settings;
    }

    @Override
    public boolean isDrawerLocked() {
        return false;
    }

    @Override
    public boolean isBackNavigationEnabled() {
        return false;
    }
}
