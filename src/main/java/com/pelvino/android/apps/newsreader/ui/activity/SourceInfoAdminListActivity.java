/*
 * Admin screen for the source list, shown in the navigation drawer and backed by a
 * SourceInfoListFragment found by view id. The floating button opens the add-source editor, delete
 * confirmations are handed to the fragment, and the back key asks the fragment first. The Done
 * menu action saves the admin config off the main thread and, on success, opens the country picker
 * with request code 112. A successful pick resets the reader control, refreshes the config and
 * restarts the app process through the splash screen.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import javax.inject.Inject;

import com.pelvino.android.app.R;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.ui.fragment.SourceInfoListFragment;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.dialog.BaseDialog;
import com.pelvino.android.commons.ui.util.ActivityAsyncTask;
import com.pelvino.android.commons.util.AppUtils;
import com.jakewharton.processphoenix.ProcessPhoenix;

/**
 * An activity that lists all sources.
 */
public class SourceInfoAdminListActivity extends NewsAppNavigationActivity
        implements BaseDialog.OnDialogButtonClickListener {

    /**
     * Filled by DaggerHelper.inject in onCreate, and used only inside the country-change
     * background task in onActivityResult.
     */
    @Inject
    NewsReaderControl sourceInfoManager;

    /**
     * Also filled in onCreate. It supplies the admin helper that saves the config on Done and the
     * config refresh that runs after a country change.
     */
    @Inject
    AppConfigManager countryManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills both @Inject fields; this must happen before any menu or activity-result callback
        // reaches the managers.
        DaggerHelper.inject(this);
        FloatingActionButton floatingButton = findViewById(R.id.floating_button);
        boolean isManageFeeds = getIntent().hasExtra("param_open_manage_feeds");
        floatingButton.setOnClickListener(v -> openEditSource(v));
        floatingButton.setImageResource(R.drawable.ic_content_add);

        if (isManageFeeds) {

            // When the manage-feeds extra is present (its value is ignored), an indefinite notice
            // stays up until its Done action finishes this activity.
            Snackbar bar = Snackbar.make(findViewById(R.id.container),
                    R.string.sourceinfo_new_notice,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            bar.setActionTextColor(DaggerHelper.getAppComponent(this).getColorizer().getColor());
            bar.show();
        }
    }

    /**
     * Opens EditConfigSourceActivity to add a source, unless the activity is no longer alive.
     */
    private void openEditSource(View v){
        // Open add feed activity.
        if (AppUtils.isActivityAlive(this)) {
            Intent intent = new Intent(this, EditConfigSourceActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected int getDrawerItemId() {
        return R.id.drawer_sources;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sourceinfo_list;
    }

    /**
     * Reacts only while the activity is alive and only to the dialog tagged
     * delete_confirmation_dialog. The ids come from the param_ids string array inside the dialog's
     * ARG_EXTRAS bundle; if that array is missing, nothing is removed.
     */
    @Override
    public void onDialogButtonClick(BaseDialog dialog, int which) {
        if (AppUtils.isActivityAlive(this)) {

            if ("delete_confirmation_dialog".equals(dialog.getTag())) {

                // Any button but the positive one leaves the sources in
                // place. Deletion is handed to the list fragment on the main thread.
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    Bundle bundle = dialog.getArguments().getBundle("ARG_EXTRAS");
                    String[] idsToDelete = bundle.getStringArray("param_ids");
                    if (idsToDelete != null) {
                        getSourceInfoFragment().removeSources(idsToDelete);
                    }
                }
            }
        }
    }

    /**
     * Use the back button interaction from the currently visible {@link SourceInfoListFragment}.
     */
    @Override
    public void onBackPressed() {

        // While the activity is alive, the fragment can veto leaving by returning false from
        // canExit. If it allows exit, or the activity is no longer alive, the default back
        // handling runs.
        if (AppUtils.isActivityAlive(this)) {

            if (!getSourceInfoFragment().canExit()) {
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Looks up the fragment placed at R.id.fragment and casts it; both delete handling and back
     * handling go through this lookup.
     */
    protected SourceInfoListFragment getSourceInfoFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        return (SourceInfoListFragment) fragmentManager.findFragmentById(R.id.fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sourceinfo_list_admin, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Handles three items while alive: change country opens the picker directly, Done saves the
     * admin config first, and preview opens MainActivity. Any other item, or any tap when the
     * activity is not alive, goes to the base handler.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (AppUtils.isActivityAlive(this)) {

            int id = item.getItemId();
            if (id == R.id.action_change_country) {

                openCountryPicker();
                return true;
            } else if (id == R.id.action_done) {

                // saveAdminConfig runs off the main thread. Only a TRUE result opens the country
                // picker; false or null leaves this screen as it is, with no message.
                new ActivityAsyncTask<Void, Boolean, Boolean>(this) {

                    @Override
                    protected Boolean doInBackground(Void... params) {

                        return countryManager.getAdminHelper().saveAdminConfig();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);

                        if (Boolean.TRUE.equals(result)){

                            openCountryPicker();
                        }
                    }
                }.execute();

                return true;
            } else if (id == R.id.action_preview) {
                startActivity(new Intent(this, MainActivity.class));
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Request code 112 is the value onActivityResult matches to recognise the picker's reply.
     */
    protected void openCountryPicker() {
        if (AppUtils.isActivityAlive(this)) {
            Intent intent = new Intent(this, CountryPickerActivity.class);
            startActivityForResult(intent, 112);
        }
    }

    /**
     * Only a RESULT_OK reply to request 112 does anything; a cancelled picker leaves all state as
     * it was.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (AppUtils.isActivityAlive(this)) {

            if (requestCode == 112 && resultCode == RESULT_OK) {
                new ActivityAsyncTask<Void, Boolean, Boolean>(this) {

                    @Override
                    protected Boolean doInBackground(Void... params) {

                        // resetControl runs before refreshConfig. If either throws, the exception
                        // is logged and the result stays false; a throw from resetControl also
                        // skips refreshConfig.
                        boolean result = false;
                        try{
                            sourceInfoManager.resetControl();
                            countryManager.refreshConfig(-1L);
                            result = true;
                        }
                        catch (Exception ex){
                            timber.log.Timber.e(ex, "error changing country");
                        }

                        return result;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        // Progress is shown only if the activity is still alive when the task
                        // starts.
                        BaseActivity activity = SourceInfoAdminListActivity.this;
                        if (AppUtils.isActivityAlive(activity)) {
                            activity.showProgress();
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);

                        // Liveness is checked again because the task can finish after the activity
                        // has gone.
                        Activity activity = SourceInfoAdminListActivity.this;
                        if(AppUtils.isActivityAlive(activity)) {

                            if (Boolean.TRUE.equals(result)) {

                                // On success this activity finishes, and ProcessPhoenix restarts
                                // the app process, opening the splash screen with
                                // param_newsapp_reset set to true and FLAG_ACTIVITY_CLEAR_TOP.
                                activity.finish();

                                ProcessPhoenix.triggerRebirth(activity, new Intent(activity, NewsReaderSplashScreenActivity.class)
                                        .putExtra("param_newsapp_reset", true)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                            else {

                                // A failed change shows a short generic error toast and keeps the
                                // screen open.
                                Toast.makeText(activity, R.string.error_oops_something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Both overrides return false: no up-arrow back navigation, and the drawer stays unlocked.
     */
    @Override
    public boolean isBackNavigationEnabled() {
        return false;
    }

    @Override
    public boolean isDrawerLocked() {
        return false;
    }
}
