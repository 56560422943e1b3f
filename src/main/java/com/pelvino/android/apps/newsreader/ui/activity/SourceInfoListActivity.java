/*
 * Source list screen in the navigation drawer, backed by a SourceInfoListFragment at
 * R.id.fragment. The floating button opens the add-source editor. Opening the activity with the
 * manage-feeds extra adds a notice whose Done action finishes it. Confirmed deletions go straight
 * to the NewsDataManager in a background task rather than through the fragment, and the back key
 * lets the fragment veto leaving.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.View;

import javax.inject.Inject;

import com.pelvino.android.app.R;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.ui.fragment.SourceInfoListFragment;
import com.pelvino.android.commons.ui.dialog.BaseDialog;
import com.pelvino.android.commons.ui.util.ActivityAsyncTask;
import com.pelvino.android.commons.util.AppUtils;

/**
 * An activity that lists all sources.
 */
public class SourceInfoListActivity extends NewsAppNavigationActivity
    implements BaseDialog.OnDialogButtonClickListener {

    /**
     * Filled by DaggerHelper.inject in onCreate, and used only to delete sources from the
     * delete-confirmation handler.
     */
    @Inject
    NewsDataManager feedManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sourceinfo_list;
    }

    @Override
    protected int getDrawerItemId() {
        return R.id.drawer_sources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any delete confirmation arrives, because that path calls feedManager.
        DaggerHelper.inject(this);
        FloatingActionButton floatingButton = findViewById(R.id.floating_button);
        // Only whether the extra is present counts. If present, an indefinite notice appears whose
        // Done action calls onNoticeDone.
        boolean isManageFeeds = getIntent().hasExtra("param_open_manage_feeds");
        floatingButton.setOnClickListener(view -> openEditSource(view));
        floatingButton.setImageResource(R.drawable.ic_content_add);

        if (isManageFeeds) {

            Snackbar bar = Snackbar.make(findViewById(R.id.container), R.string.sourceinfo_new_notice, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.done, view -> onNoticeDone(view));
            // The Done action's text color comes from the app component's colorizer.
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

    /**
     * Only finishes the activity; it serves as the notice's Done action.
     */
    private void onNoticeDone(View v){
        finish();
    }

    /**
     * Runs without a liveness check and reacts only to the dialog tagged
     * delete_confirmation_dialog. The ids come from param_ids inside the ARG_EXTRAS bundle, and a
     * null array deletes nothing.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onDialogButtonClick(BaseDialog dialog, int which) {

        if ("delete_confirmation_dialog".equals(dialog.getTag())) {

            // Any button but the positive one leaves the sources in place.
            if (which == DialogInterface.BUTTON_POSITIVE) {

                Bundle bundle = dialog.getArguments().getBundle("ARG_EXTRAS");
                final String[] idsToDelete = bundle.getStringArray("param_ids");
                if (idsToDelete != null) {
                    // The id array travels as the task's single parameter and is read back as
                    // params[0]. deleteSources runs off the main thread; the task always reports
                    // TRUE, and no result handler is attached.
                    new ActivityAsyncTask<String[], Void, Boolean>(this) {

                        @Override
                        protected Boolean doInBackground(String[]... params) {

                            feedManager.deleteSources(params[0]);
                            return Boolean.TRUE;
                        }
                    }.execute(idsToDelete);
                }
            }
        }
    }

    /**
     * Use the back button interaction from the currently visible {@link SourceInfoListFragment}.
     */
    @Override
    public void onBackPressed() {

        // While the activity is alive, the fragment at R.id.fragment can veto leaving through
        // canExit. If it allows exit, or the activity is not alive, the default back handling
        // runs.
        if (AppUtils.isActivityAlive(this)) {

            SourceInfoListFragment feedListFragment =
                    (SourceInfoListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

            if (!feedListFragment.canExit()) {
                return;
            }
        }

        super.onBackPressed();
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
