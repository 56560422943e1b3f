/*
 * Starts the news reader app: it sets up crash reporting and logging, builds the dependency graph,
 * and then initializes a helper library. The base class gets its component through
 * createCommonsComponent. onCreate casts getAppComponent() back to NewsAppComponent, so that cast
 * only holds if the component it returns is the one built here.
 */
package com.pelvino.android.apps.newsreader;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerNewsAppComponent;
import com.pelvino.android.apps.newsreader.injection.modules.NewsAppComponent;
import com.pelvino.android.apps.newsreader.injection.modules.NewsAppModule;
import com.pelvino.android.apps.newsreader.refresh.NotificationHelper;
import com.pelvino.android.commons.CommonsApplication;
import com.pelvino.android.commons.injection.modules.CommonsAppComponent;
import com.pelvino.android.commons.util.AppUtils;
import com.thefinestartist.Base;

import io.fabric.sdk.android.Fabric;

public abstract class NewsReaderApplication extends CommonsApplication {

    @Deprecated
    private NotificationHelper notificationHelper;

    @Override
    protected CommonsAppComponent createCommonsComponent() {
        // Delegating to createComponent lets a subclass supply a different NewsAppComponent while
        // the base class still receives it through this hook.
        return createComponent();
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The Crashlytics core is disabled on debug builds, so crashes are reported only from
        // release builds; Answers is attached in both cases.
        Fabric.with(this, new Crashlytics.Builder()
                .answers(new Answers())
                .core(new CrashlyticsCore.Builder().disabled(isDebugBuild()).build())
                .build());

        // Debug builds log everything through Timber's DebugTree, while release builds plant
        // ReleaseTree instead. initDebugTools runs only when the build is a debug build and
        // AppUtils.isDebug() is false.
        if (isDebugBuild()) {
            if (!AppUtils.isDebug()) {
                initDebugTools();
            }
            timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        } else {
            timber.log.Timber.plant(new ReleaseTree());
        }
        NewsAppComponent component = (NewsAppComponent) getAppComponent();
        component.inject(this);
        notificationHelper = component.getNotificationHelper();

        Base.initialize(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed after super.attachBaseContext, because it needs the attached
        // base context.
        MultiDex.install(this);
    }

    protected NewsAppComponent createComponent() {
        return DaggerNewsAppComponent.builder().newsAppModule(new NewsAppModule(this)).build();
    }

}
