/*
 * Gives the news reader's screens one static way to reach the app's NewsAppComponent and have
 * their fields filled. Each inject overload finds the component through a Context, either the
 * activity itself or a fragment's host activity. It then hands the screen to the matching inject
 * method of the component. Java picks the overload from the argument's compile-time type.
 */
package com.pelvino.android.apps.newsreader.injection.modules;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.pelvino.android.apps.newsreader.ui.activity.ArticleDetailActivity;
import com.pelvino.android.apps.newsreader.ui.activity.CountryPickerActivity;
import com.pelvino.android.apps.newsreader.ui.activity.EditAppConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.activity.EditConfigSourceActivity;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoAdminListActivity;
import com.pelvino.android.apps.newsreader.ui.activity.SourceInfoListActivity;
import com.pelvino.android.apps.newsreader.ui.fragment.ArticlesFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.BaseArticleDetailFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.CountryPickerFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.NewsAppPrivateAdsFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.NewsReaderAboutFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.NewsReaderSettingsFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.PrivateAdsFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.SearchArticlesFragment;
import com.pelvino.android.apps.newsreader.ui.fragment.SourceInfoListFragment;

/**
 * Static access to the news reader's component, and the inject calls of its screens.
 */
public class DaggerHelper extends com.pelvino.android.commons.injection.DaggerHelper {

    /**
     * Casts whatever the parent helper's getAppComponent returns for this context, so a component
     * that is not a NewsAppComponent throws ClassCastException here. NewsUpdateJobService calls
     * this from its background thread as well as from the service itself.
     */
    public static NewsAppComponent getNewsAppComponent(Context context) {
        return (NewsAppComponent) getAppComponent(context);
    }

    /**
     * Goes through fragment.getActivity(), which is null before the fragment is attached and after
     * it is detached, so the fragment overloads that use this must run while the fragment has a
     * host activity.
     */
    private static NewsAppComponent of(Fragment fragment) {
        return getNewsAppComponent(fragment.getActivity());
    }

    /**
     * Activities are Contexts, so each activity overload finds the component through the activity
     * itself.
     */
    public static void inject(ArticleDetailActivity activity) {
        getNewsAppComponent(activity).inject(activity);
    }

    public static void inject(MainActivity activity) {
        getNewsAppComponent(activity).inject(activity);
    }

    public static void inject(NewsReaderSplashScreenActivity activity) {
        getNewsAppComponent(activity).inject(activity);
    }

    public static void inject(SourceInfoAdminListActivity activity) {
        getNewsAppComponent(activity).inject(activity);
    }

    public static void inject(SourceInfoListActivity activity) {
        getNewsAppComponent(activity).inject(activity);
    }

    public static void inject(CountryPickerActivity activity) {
        getNewsAppComponent(activity).inject(activity);
    }

    public static void inject(EditConfigSourceActivity activity) {
        getNewsAppComponent(activity).inject(activity);
    }

    public static void inject(EditAppConfigSourceActivity activity) {
        getNewsAppComponent(activity).inject(activity);
    }

    /**
     * The fragment overloads from here on, except the settings one, find the component through the
     * host activity by way of of(fragment).
     */
    public static void inject(ArticlesFragment fragment) {
        of(fragment).inject(fragment);
    }

    public static void inject(BaseArticleDetailFragment fragment) {
        of(fragment).inject(fragment);
    }

    public static void inject(CountryPickerFragment fragment) {
        of(fragment).inject(fragment);
    }

    public static void inject(NewsAppPrivateAdsFragment fragment) {
        of(fragment).inject(fragment);
    }

    public static void inject(NewsReaderAboutFragment fragment) {
        of(fragment).inject(fragment);
    }

    /**
     * Unlike the other fragment overloads, this one takes the component from the activity passed
     * in, not from the fragment's own activity, so the lookup does not depend on the fragment
     * being attached.
     */
    public static void inject(NewsReaderSettingsFragment fragment, Activity activity) {
        getNewsAppComponent(activity).inject(fragment);
    }

    public static void inject(PrivateAdsFragment fragment) {
        of(fragment).inject(fragment);
    }

    public static void inject(SearchArticlesFragment fragment) {
        of(fragment).inject(fragment);
    }

    public static void inject(SourceInfoListFragment fragment) {
        of(fragment).inject(fragment);
    }
}
