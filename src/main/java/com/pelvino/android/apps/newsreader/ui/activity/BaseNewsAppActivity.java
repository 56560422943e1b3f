package com.pelvino.android.apps.newsreader.ui.activity;

import com.pelvino.android.commons.ui.activity.BaseActivity;

/**
 * Base of the news reader's screens without a drawer (article detail, house ads): they navigate
 * back up.
 */
public abstract class BaseNewsAppActivity extends BaseActivity {

    @Override
    public boolean isBackNavigationEnabled() {
        return true;
    }
}
