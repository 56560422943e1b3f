/*
 * Abstract, deprecated splash screen that loads data off the UI thread with an AsyncTask and then
 * opens the next screen. startLoading runs a SplashLoadTask from createLoadTask. Before running,
 * the task hides the error view; in the background it calls the activity's loadInBackground, which
 * by default sleeps two seconds and returns null. It then passes the Bundle to navigateTo, which
 * starts createNextIntent's intent and finishes. onCreate only wires the retry button and does not
 * call startLoading itself.
 */
package com.pelvino.android.commons.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.pelvino.android.commons.R;

@Deprecated
public abstract class SplashScreenActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();

		timber.log.Timber.d("onCreate() called");

		View retryBtn = findViewById(R.id.error_view_retry_button);

		// The retry button is optional; without it the layout shows no retry path.
		if (retryBtn != null) {
			retryBtn.setVisibility(View.VISIBLE);
			retryBtn.setOnClickListener(view -> onRetryClicked(view));
		}
	}

	private void onRetryClicked(View view) {
		startLoading();
	}

	protected void startLoading() {
		// A new task is created on each call, since an AsyncTask can run only once.
		createLoadTask().execute();
	}

	protected SplashLoadTask createLoadTask() {
		return new SplashLoadTask(this);
	}

	/**
	 * creates the intent which is navigated to after the loading is finished.
	 */
	protected abstract Intent createNextIntent(Bundle loadData);

	@Deprecated
	protected void navigateTo(Bundle data) {
		// CLEAR_TOP removes activities above an existing instance of the target, and finish
		// removes the splash from the back stack.
		startActivity(createNextIntent(data).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	@Deprecated
	protected void hideErrorView() {
		View errorView = findViewById(R.id.error_view);

		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	@Deprecated
	protected Bundle loadInBackground() {
		// The base load only waits and yields a null Bundle, which createNextIntent receives as
		// is.
		simulateDelay();
		return null;
	}

	protected void simulateDelay() {
		SystemClock.sleep(2 * 1000);
	}

	@Deprecated
	protected void onLoadProgress(Integer[] progress) {
	}

	/**
	 * The task which runs the loading in background and navigates on when it is finished.
	 */
	@Deprecated
	public static class SplashLoadTask extends AsyncTask<Void, Integer, Bundle> {

		/**
		 * Holds the activity strongly for the task's lifetime, so callbacks reach that same
		 * instance even after it is recreated.
		 */
		private final SplashScreenActivity activity;

		public SplashLoadTask(SplashScreenActivity activity) {
			this.activity = activity;
		}

		protected void reportProgress(Integer... values) {
			activity.onLoadProgress(values);
		}

		@Override
		protected void onPreExecute() {
			activity.hideErrorView();
		}

		protected void deliverResult(Bundle data) {
			activity.navigateTo(data);
		}

		protected Bundle loadInBackground(Void... params) {
			return activity.loadInBackground();
		}

		@Override
		protected Bundle doInBackground(Void... voids) {

			// Runs on a background thread, so the activity's loadInBackground must not touch
			// views.
			return loadInBackground(voids);
		}

		@Override
		protected void onPostExecute(Bundle result) {
			// Runs on the main thread, so navigation starts UI work there.
			deliverResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer[] progress) {
			reportProgress(progress);
		}
	}
}
