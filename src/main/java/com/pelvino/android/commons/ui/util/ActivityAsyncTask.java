package com.pelvino.android.commons.ui.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelvino.android.commons.R;
import com.pelvino.android.commons.ui.activity.BaseActivity;

import java.util.Collection;

/**
 * An AsyncTask bound to a screen (an activity, or the activity of a fragment). Before it runs the
 * empty view ({@link #getEmptyView()}) is hidden; afterwards it is shown for a
 * failed or empty result, and a progress dialog of the activity is closed.
 */
public abstract class ActivityAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Activity activity;
    private final Fragment fragment;

    public ActivityAsyncTask(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public ActivityAsyncTask(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * The activity, or the fragment's current activity (null once detached).
     */
    public Activity getCurrentActivity() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    /**
     * The view shown when the result is empty or failed: the fragment's empty_view, if it has one;
     * null for none (an activity's task overrides this to give its own).
     */
    public View getEmptyView() {
        View root = fragment != null ? fragment.getView() : null;
        return root != null ? root.findViewById(R.id.empty_view) : null;
    }

    protected boolean isFailed(Result result) {
        return result == null;
    }

    /**
     * True for null and for an empty collection.
     */
    protected boolean isEmptyResult(Result result) {
        return result == null || (result instanceof Collection && ((Collection) result).isEmpty());
    }

    @Override
    protected void onPreExecute() {
        View emptyView = getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        Activity current = getCurrentActivity();
        if (current == null || current.isFinishing()) {
            return;
        }
        if (current instanceof BaseActivity) {
            ((BaseActivity) current).hideProgress();
        }
        // A screen's loading view (shown while its list reloads) goes once the result is in.
        View loadingView = current.findViewById(R.id.loading_view);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        View emptyView = getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(isFailed(result) || isEmptyResult(result) ? View.VISIBLE : View.GONE);
        }
    }
}
