/*
 * Splash screen that prepares the app and then routes to the first real screen. onCreate injects
 * dependencies, optionally resets the application, and asks the App Invite API for a deep link,
 * which it keeps in the startup control. onResume binds the logo and starts a remote config fetch.
 * proceed refreshes the app config and runs app start on a background task, which returns either a
 * parameter bundle for the main screen or the shared empty bundle that signals no sources. A
 * successful country-setup result resets the startup control and runs proceed again.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import timber.log.Timber;

import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.appconfig.AppConfigNoSourcesException;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.AppConfig;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;
import com.pelvino.android.apps.newsreader.thumbnail.FavoriteIcons;
import com.pelvino.android.commons.CommonsApplication;
import com.pelvino.android.commons.ui.activity.SplashScreenActivity2;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.ui.helper.DrawerHelper;
import com.pelvino.android.commons.ui.util.ActivityAsyncTask;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.TextFormatUtils;
import com.pelvino.android.resources.R;

import javax.inject.Inject;

public class NewsReaderSplashScreenActivity extends SplashScreenActivity2 {

    /**
     * Request code for the country picker launched from routeByAppType; onActivityResult handles
     * only results that carry it.
     */
    private static final int REQ_CODE_SETUP = 112;

    @Inject
    NewsReaderControl startupControl;
    @Inject
    AppConfigManager appConfigControl;
    @Inject
    SharedPreferences preferences;

    /**
     * Returned when the config has no sources. proceedWithBundle compares bundles by identity, so
     * only this instance triggers the setup route, not any empty bundle.
     */
    private final Bundle emptyBundle = new Bundle();

    /**
     * The error view is optional in the layout; when it is missing, the error paths finish the
     * activity instead.
     */
    private View errorView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected fields can be used only after this call, not during the base class's
        // onCreate.
        DaggerHelper.inject(this);
        Timber.d("onCreate() called");

        // When the param_newsapp_reset extra is true, the application resets before the views are
        // looked up and before the invite check.
        if (getIntent().getBooleanExtra("param_newsapp_reset", false)) {
            Timber.d("Performing reset");
            ((CommonsApplication) getApplication()).reset();
        }

        errorView = findViewById(R.id.error_view);
        final TextView textView = (TextView) findViewById(R.id.error_view_text);
        if (textView != null) {
            textView.setText(R.string.error_oops_something_went_wrong_internet);
        }

        checkAppInvite();
    }

    @Override
    protected void applyColorizerBackground() {
        // The window background becomes a bottom-right to top-left gradient, from the colorizer
        // color to that color shaded by 0.8.
        final Colorizer colorizer = DaggerHelper.getAppComponent(NewsReaderSplashScreenActivity.this).getColorizer();
        int[] gradientColors = new int[]{colorizer.getColor(), Colorizer.shadeColor(colorizer.getColor(), 0.8f)};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BR_TL, gradientColors);
        gradientDrawable.setCornerRadius(0f);

        getWindow().setBackgroundDrawable(gradientDrawable);
    }

    protected void checkAppInvite() {
        // enableAutoManage ties the client's connection to this activity's lifecycle.
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // Connection failures are ignored
                    }
                })
                .addApi(AppInvite.API)
                .build();

        // With false, the API does not launch the deep link itself; this activity routes to it
        // after startup.
        final boolean autoLaunchDeepLink = false;
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                    @Override
                    public void onResult(AppInviteInvitationResult result) {
                        if (result.getStatus().isSuccess()) {
                            // Extract deep link from Intent
                            final Intent intent = result.getInvitationIntent();
                            final String deepLink = AppInviteReferral.getDeepLink(intent);

                            // Only non-empty links are stored. openMainScreen and routeByAppType
                            // later take the link with getAndSet(null), so each link is used once.
                            if (!TextUtils.isEmpty(deepLink)) {
                                Timber.d("getInvitation: deepLink --> " + deepLink);
                                startupControl.getDeepLink().set(deepLink);
                            }
                        } else {
                            Timber.d("getInvitation: no deep link found.");
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logo binding, the remote config fetch and DrawerHelper.reset run on every resume,
        // not only on first creation.
        FavoriteIcons.bindLogo(this, findViewById(R.id.logo_container), appConfigControl, true);
        startupControl.fetchRemoteConfig();
        DrawerHelper.reset();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void proceed() {
        // The work is split across the task: onPreExecute updates the UI, loadStartupBundle does
        // the blocking config refresh and app start off the main thread, and proceedWithBundle
        // routes on the main thread.
        new ActivityAsyncTask<Void, Void, Bundle>(this) {
            @Override
            protected Bundle doInBackground(final Void... params) {
                return loadStartupBundle(params);
            }

            @Override
            protected void onPostExecute(final Bundle bundle) {
                proceedWithBundle(bundle);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                NewsReaderSplashScreenActivity.this.hideErrorView();
                // The setup message appears only when no config exists yet; otherwise the loading
                // text is hidden.
                final boolean isConfigMissing = appConfigControl.isConfigMissing();
                final TextView loadingText = (TextView) findView(R.id.splash_loading_message);
                if (isConfigMissing) {
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(R.string.msg_please_wait_setting_up);
                } else {
                    loadingText.setVisibility(View.GONE);
                }
            }

            protected Bundle loadStartupBundle(final Void... params) {
                Bundle myParams = new Bundle();
                try {
                    // 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still fits in an int before
                    // it is widened to long.
                    final long ONE_WEEK = 1000 * 60 * 60 * 24 * 7;
                    boolean changed = appConfigControl.refreshConfig(ONE_WEEK);
                    Timber.d("changed --> " + changed);

                    startupControl.performAppStart();

                    // A config change, or a pending pref_newsapp_has_updates flag, asks the main
                    // screen to open feed management when that feature is on. The flag is removed
                    // with commit either way, so it acts only once.
                    if (changed || preferences.getBoolean("pref_newsapp_has_updates", false)) {
                        preferences.edit().remove("pref_newsapp_has_updates").commit();
                        if (NewsReaderSplashScreenActivity.this.getResources().getBoolean(R.bool.nwsr_feature_feedsmanagement)) {
                            myParams = new Bundle();
                            myParams.putBoolean("param_open_manage_feeds", true);
                        }
                    }

                } catch (AppConfigNoSourcesException exception) {
                    // If no deep link is pending, the ADMIN and DEMO types get a simulated delay.
                    // In every case the sentinel bundle is returned, so the setup route runs.
                    final boolean loadFallbackSource = startupControl.getDeepLink().get() == null;
                    if (loadFallbackSource) {
                        final NewsAppType newsAppType = NewsAppType.getCurrent(NewsReaderSplashScreenActivity.this);
                        if (newsAppType == NewsAppType.ADMIN || newsAppType == NewsAppType.DEMO) {
                            simulateDelay();
                        }
                    }
                    return emptyBundle;
                }

                return myParams;
            }

            protected void proceedWithBundle(final Bundle bundle) {
                // Calls ActivityAsyncTask's own onPostExecute first, because this method stands in
                // for that override's body.
                super.onPostExecute(bundle);
                final NewsReaderSplashScreenActivity activity = NewsReaderSplashScreenActivity.this;
                // If the activity finished while the task ran, no color is applied and nothing is
                // started.
                if (AppUtils.isActivityAlive(activity)) {
                    applyPrimaryColor();

                    final NewsAppType newsAppType = NewsAppType.getCurrent(activity);
                    // This is an identity check against the sentinel. Any other bundle opens the
                    // main screen, including the fresh empty one from a refresh with no changes.
                    if (bundle == emptyBundle) {
                        routeByAppType(newsAppType);

                    } else {
                        openMainScreen(newsAppType, bundle);
                    }
                }
            }
        }.execute();
    }

    /**
     * Takes the pending deep link once and clears it. DEMO with a link opens the config editor on
     * that link. Otherwise ADMIN opens the admin source list and every other type opens
     * MainActivity. That intent carries the splash intent's extras, then the startup bundle's
     * extras (which win on the same keys), and, when there is a link, the open-article flag with
     * the encoded URL.
     */
    private void openMainScreen(final NewsAppType newsAppType, final Bundle bundle) {
        final String deepLink = startupControl.getDeepLink().getAndSet(null);
        final boolean hasDeepLink = !TextUtils.isEmpty(deepLink);
        Intent intent;

        if (newsAppType == NewsAppType.DEMO && hasDeepLink) {
            intent = new Intent(this, EditAppConfigSourceActivity.class);
            intent.setData(Uri.parse(deepLink));

        } else {
            if (newsAppType == NewsAppType.ADMIN) {
                intent = new Intent(this, SourceInfoAdminListActivity.class);

            } else {
                intent = new Intent(this, MainActivity.class);
            }

            final Bundle sourceBundle = getIntent().getExtras();
            if (sourceBundle != null && !sourceBundle.isEmpty())
                intent.putExtras(sourceBundle);

            if (bundle != null && !bundle.isEmpty())
                intent.putExtras(bundle);

            Timber.d("hasDeepLink --> " + hasDeepLink);
            if (hasDeepLink) {
                intent.putExtra("param_open_article", true);
                intent.putExtra("param_url", TextFormatUtils.encodeUrl(deepLink));
            }
        }
        Timber.d("opening main...");
        startAndFinish(intent);
    }

    /**
     * Four app types go to the country picker and wait for its result. DEMO opens the config
     * editor with any pending deep link and finishes. Any other type logs a NoAppConfigFound
     * event, clears all preferences, and then shows the error view or finishes.
     */
    private void routeByAppType(final NewsAppType newsAppType) {
        Intent intent;
        switch (newsAppType) {
            case N_COUNTRY_READER:
            case TECH_NEWS:
            case AGRONEGOCIOS_NOTICIAS:
            case ADMIN:
                intent = new Intent(getApplicationContext(), CountryPickerActivity.class);
                // Passes the type's auto-pick setting and forwards EXTRA_SCREENSHOT_COUNTRY from
                // the incoming intent, which may be null.
                intent.putExtra("EXTRA_AUTO_PICK_COUNTRY", newsAppType.shouldAutoPickCountry());
                intent.putExtra("EXTRA_SCREENSHOT_COUNTRY", getIntent().getStringExtra("EXTRA_SCREENSHOT_COUNTRY"));
                startActivityForResult(intent, REQ_CODE_SETUP);
                break;

            case DEMO:
                intent = new Intent(getApplicationContext(), EditAppConfigSourceActivity.class);
                final String deepLink = startupControl.getDeepLink().getAndSet(null);
                if (!TextUtils.isEmpty(deepLink)) {
                    intent.setData(Uri.parse(deepLink));
                }
                Timber.d("opening main...");
                startAndFinish(intent);
                break;

            default:
                final CustomEvent noAppConfigEvent = new CustomEvent("NoAppConfigFound");
                getAnswers().logCustom(noAppConfigEvent);
                // Clearing removes every stored preference, including pref_newsapp_has_updates.
                preferences.edit().clear().apply();
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Only a non-empty primary color that parses to something other than -1 updates the shared
     * colorizer and recolors this activity; a missing config or color leaves both unchanged.
     */
    private void applyPrimaryColor() {
        final AppConfig appConfig = appConfigControl.getAppConfig();
        if (appConfig != null && !TextUtils.isEmpty(appConfig.getPrimaryColor())) {
            final Colorizer colorizer = DaggerHelper.getAppComponent(NewsReaderSplashScreenActivity.this).getColorizer();
            final int primaryColor = Colorizer.parseColor(appConfig.getPrimaryColor());
            if (primaryColor != -1) {
                colorizer.setColor(primaryColor);
                colorizer.applyTo(this);
            }
        }
    }

    @Override
    protected String getFooterUrl() {
        return getResources().getString(R.string.commons_order_an_app_url);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppUtils.isActivityAlive(this)) {
            // Handles only the country-setup result. On success, ADMIN opens the admin list
            // without finishing the splash, and other types reset the startup control off the main
            // thread and run proceed again. Any other result shows the error view or finishes.
            if (requestCode == REQ_CODE_SETUP) {
                if (resultCode == RESULT_OK) {
                    final NewsAppType newsAppType = NewsAppType.getCurrent(this);
                    if (newsAppType == NewsAppType.ADMIN) {
                        startActivity(new Intent(this, SourceInfoAdminListActivity.class));

                    } else {
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(final Void... params) {
                                return resetStartup(params);
                            }

                            @Override
                            protected void onPostExecute(final Boolean result) {
                                onResetDone(result);
                            }

                            protected Boolean resetStartup(final Void... params) {
                                startupControl.resetControl();
                                return true;
                            }

                            protected void onResetDone(final Boolean result) {
                                // Runs AsyncTask's own onPostExecute before proceed, the same
                                // pattern used in proceedWithBundle.
                                super.onPostExecute(result);
                                proceed();
                            }
                        }.execute();
                    }

                } else {
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        finish();
                    }
                }
            }
        }
    }
}
