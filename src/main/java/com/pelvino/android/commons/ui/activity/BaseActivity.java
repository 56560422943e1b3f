package com.pelvino.android.commons.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.pelvino.android.commons.R;
import com.pelvino.android.commons.injection.DaggerHelper;

/**
 * Root of every screen. onCreate sets the layout from {@link #getLayoutId()} (0 means none) and
 * sets up the toolbar (a Toolbar with the id "toolbar", when the layout has one, colored by the
 * Colorizer). {@link #onContentReady()} runs once onCreate of the whole class chain is done.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        setupToolbar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Here rather than in onCreate, so subclasses have finished their own onCreate (and
        // injection) before the content is used.
        onContentReady();
    }

    /**
     * The layout of the screen; 0 sets none.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Called once after onCreate, with the layout, toolbar and subclass fields in place.
     */
    protected void onContentReady() {
    }

    /**
     * Hook for subclasses that look up their views.
     */
    protected void initViews() {
    }

    /**
     * Makes the layout's toolbar the action bar, shows the up arrow when
     * {@link #isBackNavigationEnabled()} and applies the app color. Safe to call again.
     */
    protected void setupToolbar() {
        Toolbar found = findViewById(R.id.toolbar);
        if (found == null) {
            return;
        }
        if (found != toolbar) {
            toolbar = found;
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isBackNavigationEnabled());
        }
        DaggerHelper.getAppComponent(this).getColorizer().applyTo(this);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public Answers getAnswers() {
        return Answers.getInstance();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * The screen's navigator; none here. Drawer screens return their DrawerHelper.
     */
    public Object getNavigator() {
        return null;
    }

    /**
     * Shows a modal "loading" progress dialog until {@link #hideProgress()} or the screen ends.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.loading));
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Whether the toolbar shows the up arrow.
     */
    public boolean isBackNavigationEnabled() {
        return false;
    }

    /**
     * The up arrow: goes back by default.
     */
    protected void navigateUp() {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }
}
