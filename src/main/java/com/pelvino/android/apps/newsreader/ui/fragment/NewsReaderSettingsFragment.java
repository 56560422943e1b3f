/*
 * Keeps the notification-related preferences consistent with the sync-frequency setting and
 * reschedules the news alert job when sync settings change. onActivityCreated looks up the
 * preferences, attaches change listeners, sets initial enabled states and removes entries this app
 * type or build does not use. Frequency changes arrive through both a preference change listener
 * and a SharedPreferences listener, and both end in updateSyncEnabled, which decides whether the
 * alert job is scheduled or cancelled. Changing the country goes through CountryPickerActivity,
 * started with request code 112. A successful pick resets sync control and refreshes the
 * configuration in the background, then restarts the process from the splash screen.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;
import com.pelvino.android.apps.newsreader.ui.activity.CountryPickerActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderSplashScreenActivity;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.fragment.BasePreferenceFragment;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.resources.R;
import com.jakewharton.processphoenix.ProcessPhoenix;

import javax.inject.Inject;

public class NewsReaderSettingsFragment extends BasePreferenceFragment {

    /** The News Reader App AlertJob syncManager */
    @Inject NewsReaderControl syncManager;

    /** The App Configuration repository */
    @Inject AppConfigManager repository;

    private CheckBoxPreference notificationsArticlesPref;
    private Preference ringtonePreference;
    private Preference ringtonePreferenceAlt;
    private SharedPreferences preferences;
    /**
     * Kept in a field because SharedPreferences holds its listeners weakly, and so that onDestroy
     * can unregister the same instance.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private Preference updateFrequencyPref;
    private Preference notificationSettingsPref;

    private Preference offlineReadingPref;
    private Preference openInBrowserPref;

    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        DaggerHelper.inject(this, activity);
        // preferences must be set here, before getSyncFrequency and the open-in-browser lookup use
        // it below.
        this.preferences = DaggerHelper.getAppComponent(activity).getSharedPreferences();
        preferenceListener = (sharedPreferences, key) -> onSyncPreferenceChanged(sharedPreferences, key);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        notificationSettingsPref = findPreference("notification_settings");
        if (notificationSettingsPref != null) {
            notificationSettingsPref.setOnPreferenceClickListener(preference -> openNotificationSettings(preference));
        }

        CheckBoxPreference wifiOnlyPref = (CheckBoxPreference) findPreference("update_sync_only_on_wifi");
        wifiOnlyPref.setOnPreferenceChangeListener((preference, newValue) -> onWifiOnlyChanged(preference, newValue));

        notificationsArticlesPref = (CheckBoxPreference) findPreference("notifications_articles");
        notificationsArticlesPref.setOnPreferenceChangeListener((preference, newValue) -> onArticleNotificationsChanged(preference, newValue));
        ringtonePreference = findPreference("notifications_articles_ringtone");
        ringtonePreferenceAlt = findPreference("notifications_articles_ringtone");
        updateFrequencyPref = findPreference("update_sync_frequency");
        updateFrequencyPref.setOnPreferenceChangeListener((preference, newValue) -> onSyncFrequencyChanged(preference, newValue));
        offlineReadingPref = findPreference("settings_only_offline_reading");
        openInBrowserPref = findPreference("settings_articles_open_on_browser");
        openInBrowserPref.setOnPreferenceChangeListener((preference, newValue) -> onOpenInBrowserChanged(preference, newValue));

        // Offline reading is disabled while articles open in the browser; onOpenInBrowserChanged
        // keeps this in step afterwards.
        boolean openInBrowser = preferences.getBoolean(openInBrowserPref.getKey(), false);
        offlineReadingPref.setEnabled(!openInBrowser);
        // Builds whose resource flag is false drop the offline-reading entry altogether.
        if (!getResources().getBoolean(R.bool.nwsr_article_display_original_content_enabled)) {
            getPreferenceScreen().removePreference(offlineReadingPref);
        }

        com.pelvino.android.commons.ui.fragment.BasePreferenceFragment.bindSummary(updateFrequencyPref);
        // The ringtone entry may be missing from the preference XML, unlike the frequency entry,
        // which is used without a check.
        if (ringtonePreference != null) {
            com.pelvino.android.commons.ui.fragment.BasePreferenceFragment.bindSummary(ringtonePreference);
        }
        String frequencyString = getSyncFrequency();
        // "-1" marks sync as off; any other value, including the resource default, counts as on.
        boolean syncEnabled = !"-1".equals(frequencyString);
        updateSyncEnabled(syncEnabled);

        Preference changeCountryPref = findPreference("settings_change_country");
        NewsAppType appType = NewsAppType.getCurrent(activity);
        // Only these two app types offer a country change; all others lose the entry.
        if (appType == NewsAppType.N_COUNTRY_READER || appType == NewsAppType.TECH_NEWS) {
            changeCountryPref.setSummary(getString(R.string.click_to_change_country));
            changeCountryPref.setOnPreferenceClickListener(preference -> onChangeCountryClicked(preference));
        } else {
            getPreferenceScreen().removePreference(changeCountryPref);
        }
        Intent initialIntent = activity.getIntent();
        boolean openChangeCountry = initialIntent.getBooleanExtra("ACTION_OPEN_CHANGE_COUNTRY", false);
        if (openChangeCountry) {
            // The extra is removed before opening the picker, so a recreated fragment reading the
            // same intent does not open it again.
            initialIntent.removeExtra("ACTION_OPEN_CHANGE_COUNTRY");
            openCountryPicker();
        }
    }

    private void onSyncPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // This listener fires for writes from any code using the same preferences, so frequency
        // changes made elsewhere also update the screen.
        if ("update_sync_frequency".equals(key)) {
            String frequencyString = getSyncFrequency();
            boolean syncEnabled = !"-1".equals(frequencyString);
            updateSyncEnabled(syncEnabled);
        }
    }

    private boolean openNotificationSettings(Preference preference) {
        // Uses the platform action and extras for app notification settings, with a channel id so
        // the page for that channel opens.
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", com.pelvino.android.commons.util.AppUtils.getPackageName(getActivity()));
        intent.putExtra("android.provider.extra.CHANNEL_ID", "channel_id_new_articles");
        startActivity(intent);
        return true;
    }

    private boolean onWifiOnlyChanged(Preference preference, Object newValue) {
        // reschedule...
        boolean wifiOnly = "true".equals(String.valueOf(newValue));
        syncManager.scheduleNewsAlertJob(wifiOnly);
        return true;
    }

    private boolean onArticleNotificationsChanged(Preference preference, Object newValue) {
        boolean notificationsEnabled = "true".equals(String.valueOf(newValue));
        // Enabling reschedules the job from the stored preferences; disabling cancels it.
        if (notificationsEnabled) {
            syncManager.scheduleAlertJobFromPrefs();
        } else {
            syncManager.cancelNewsAlertJob();
        }
        return true;
    }

    private boolean onSyncFrequencyChanged(Preference preference, Object newValue) {
        // newValue is compared with the String "-1" through equals, so only a String equal to "-1"
        // turns sync off.
        boolean syncEnabled = !"-1".equals(newValue);
        updateSyncEnabled(syncEnabled);
        return true;
    }

    private boolean onOpenInBrowserChanged(Preference preference, Object newValue) {
        timber.log.Timber.d("newValue --> " + newValue);
        // Boolean.valueOf gives true only for "true", ignoring case; open-in-browser on therefore
        // disables offline reading.
        boolean offlineReadingEnabled = !Boolean.valueOf(String.valueOf(newValue));
        offlineReadingPref.setEnabled(offlineReadingEnabled);
        return true;
    }

    private boolean onChangeCountryClicked(Preference preference) {
        openCountryPicker();
        return true;
    }

    protected void openCountryPicker() {
        Activity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            Intent intent = new Intent(activity, CountryPickerActivity.class);
            // onActivityResult matches 112 to recognise the picker's result.
            startActivityForResult(intent, 112);
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Results for other requests, cancelled picks or a dead activity are ignored.
        if (AppUtils.isActivityAlive(activity) && requestCode == 112 && resultCode == Activity.RESULT_OK) {
            new com.pelvino.android.commons.ui.util.ActivityAsyncTask<Void, Void, Boolean>(activity) {

                @Override
                protected Boolean doInBackground(Void... params) {
                    return changeCountry(params);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    onCountryChanged(success);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The progress indicator is shown before the background work starts; on
                    // success the activity finishes and the process restarts.
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    if (AppUtils.isActivityAlive(baseActivity)) {
                        baseActivity.showProgress();
                    }
                }

                protected Boolean changeCountry(Void... params) {
                    boolean result = false;
                    // Any exception from resetting control or refreshing the config is logged and
                    // reported as false, so the user gets an error toast.
                    try {
                        syncManager.resetControl();
                        repository.refreshConfig(-1L);
                        result = true;
                    } catch (Exception e) {
                        timber.log.Timber.e(e, "error changing country");
                    }
                    return result;
                }

                protected void onCountryChanged(Boolean success) {
                    super.onPostExecute(success);
                    Activity activity = getActivity();
                    if (AppUtils.isActivityAlive(activity)) {
                        if (Boolean.TRUE.equals(success)) {
                            // restart the app from the splash screen
                            activity.finish();
                            Intent splashIntent = new Intent(activity, NewsReaderSplashScreenActivity.class);
                            splashIntent.putExtra("param_newsapp_reset", true);
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // ProcessPhoenix restarts the application process and launches the
                            // given intent, here the splash screen carrying the reset flag.
                            ProcessPhoenix.triggerRebirth(activity, splashIntent);
                        } else {
                            Toast.makeText(activity, R.string.error_oops_something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated and uses the same listener instance.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    protected String getSyncFrequency() {
        // Falls back to the default frequency string resource when no value has been stored.
        return preferences.getString("update_sync_frequency",
                getString(R.string.nwsr_default_settings_update_frequency_in_minutes));
    }

    private void updateSyncEnabled(boolean syncEnabled) {
        // The article-notification checkbox is enabled with sync; it is checked when sync turns
        // on, unchecked when sync is off, and keeps the user's choice while sync stays on.
        if (!syncEnabled || !notificationsArticlesPref.isEnabled()) {
            notificationsArticlesPref.setChecked(syncEnabled);
        }
        notificationsArticlesPref.setEnabled(syncEnabled);
        if (ringtonePreference != null) ringtonePreference.setEnabled(syncEnabled);
        if (ringtonePreferenceAlt != null) ringtonePreferenceAlt.setEnabled(syncEnabled);
        if (notificationSettingsPref != null) notificationSettingsPref.setEnabled(syncEnabled);
        // Example: with frequency "-1", the checkbox is unchecked and disabled and the job
        // cancelled. Switching to another value finds the checkbox disabled, so it becomes checked
        // and enabled and the job is scheduled from preferences.
        if (syncEnabled && notificationsArticlesPref.isChecked()) {
            syncManager.scheduleAlertJobFromPrefs();
        } else {
            syncManager.cancelNewsAlertJob();
        }
    }
}
