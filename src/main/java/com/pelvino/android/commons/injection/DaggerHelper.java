package com.pelvino.android.commons.injection;

import android.content.Context;

import com.pelvino.android.commons.CommonsApplication;
import com.pelvino.android.commons.injection.modules.CommonsAppComponent;

/**
 * Reaches the component held by the {@link CommonsApplication}. Not final: the app's own
 * DaggerHelper extends it.
 */
public class DaggerHelper {

    protected DaggerHelper() {
    }

    public static CommonsAppComponent getAppComponent(Context context) {
        return ((CommonsApplication) context.getApplicationContext()).getAppComponent();
    }
}
