/*
 * Static about screen on the shared navigation activity: it supplies its own layout and drawer
 * item id and turns off both the drawer and back navigation.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import com.pelvino.android.resources.R;

/**
 * Activity with information about the app
 */
public class AboutActivity extends NewsAppNavigationActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected int getDrawerItemId() {
        return R.id.drawer_about;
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
