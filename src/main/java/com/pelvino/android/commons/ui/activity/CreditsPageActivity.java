/*
 * Supplies the credits layout, which BaseActivity.onCreate sets as content, and enables the
 * toolbar up arrow, whose tap goes back through navigateUp.
 */
package com.pelvino.android.commons.ui.activity;

import com.pelvino.android.commons.R;

/**
 * Shows the credits page ({@link com.pelvino.android.commons.ui.fragment.CreditsPageFragment}).
 */
public class CreditsPageActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_credits;
    }

    @Override
    public boolean isBackNavigationEnabled() {
        return true;
    }
}
