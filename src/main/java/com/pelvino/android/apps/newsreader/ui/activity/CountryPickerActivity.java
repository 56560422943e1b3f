package com.pelvino.android.apps.newsreader.ui.activity;

import android.os.Bundle;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.resources.R;

/**
 * Hosts CountryPickerFragment (in the layout), which lists the countries, stores the pick and
 * finishes with RESULT_OK. Extras: EXTRA_AUTO_PICK_COUNTRY, EXTRA_SCREENSHOT_COUNTRY.
 */
public class CountryPickerActivity extends BaseActivity {

    AppConfigManager repository;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_picker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DaggerHelper.inject(this);
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_country);
    }
}
