package com.pelvino.android.commons.ui.activity;

import com.pelvino.android.commons.R;
import com.pelvino.android.commons.ui.fragment.WebFragment;

/**
 * Shows the web page of the intent's data Uri in a {@link WebFragment}, titled by the page. Back
 * goes back in the page history first.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public boolean isBackNavigationEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        WebFragment fragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.web_fragment);
        if (fragment != null && fragment.canGoBack()) {
            fragment.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
