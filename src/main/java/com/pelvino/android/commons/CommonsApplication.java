package com.pelvino.android.commons;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;

import com.pelvino.android.commons.injection.modules.CommonsAppComponent;

/**
 * Base Application: creates the app component in onCreate and keeps the application Context for
 * code that has none at hand (NetworkUtils).
 */
public abstract class CommonsApplication extends Application {

    private static volatile Context appContext;

    private CommonsAppComponent appComponent;

    protected abstract CommonsAppComponent createCommonsComponent();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        appComponent = createCommonsComponent();
    }

    /**
     * The application Context, or null before any CommonsApplication was created.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public CommonsAppComponent getAppComponent() {
        return appComponent;
    }

    public boolean isDebugBuild() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Debug builds only: logs disk and network access on the main thread.
     */
    protected void initDebugTools() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
    }

    /**
     * Called at the start after the category (country) changed. The component is kept, because
     * the calling screen already holds objects injected from it; only the house ads saved for the
     * old config are dropped, so they are loaded again for the new one.
     */
    public void reset() {
        if (appComponent != null) {
            appComponent.getPrivateAdsManager().clearAds();
        }
    }
}
