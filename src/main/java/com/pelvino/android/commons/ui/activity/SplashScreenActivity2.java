/*
 * Abstract splash screen that acts once BaseActivity reports content ready. It fades the logo in,
 * makes the optional footer open a link, paints the window background with the Colorizer color,
 * and then calls the subclass's proceed. The retry button, when present, calls proceed again, so
 * proceed may run more than once. startAndFinish offers subclasses a way to move on while dropping
 * the splash from the back stack.
 */
package com.pelvino.android.commons.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.pelvino.android.commons.R;
import com.pelvino.android.commons.injection.DaggerHelper;
import com.pelvino.android.commons.ui.helper.Colorizer;

/**
 * A simple Splash Screen.
 */
public abstract class SplashScreenActivity2 extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();

		View retryBtn = findViewById(R.id.error_view_retry_button);

		// The retry button is optional; when the layout lacks it, proceed runs only from
		// onContentReady.
		if (retryBtn != null) {
			retryBtn.setVisibility(View.VISIBLE);
			retryBtn.setOnClickListener(view -> onRetryClicked(view));
		}
	}

	private void onRetryClicked(View view) {
		proceed();
	}

	@Override
	protected void onContentReady() {
		super.onContentReady();
		animateLogo();

		setupFooter();

		// The background is applied before proceed, so it is set even if proceed navigates away at
		// once.
		applyColorizerBackground();

		proceed();
	}

	protected void applyColorizerBackground() {
		Window window = getWindow();

		Colorizer colorizer = DaggerHelper.getAppComponent(this).getColorizer();

		int color = colorizer.getColor();
		ColorDrawable colorDrawable = new ColorDrawable(color);
		window.setBackgroundDrawable(colorDrawable);
	}

	protected void setupFooter() {
		View view = findViewById(R.id.splash_footer);

		String url = getFooterUrl();

		// The footer stays inert when the view is missing or the URL string is empty.
		if (view != null && !TextUtils.isEmpty(url)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_VIEW with a parsed URI lets the system pick an app, such as a
					// browser, to open the link.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
	}

	protected String getFooterUrl() {
		return getString(R.string.commons_powered_by_url);
	}

	protected void animateLogo() {
		// The layout must contain R.id.logo; without it setAnimation throws NullPointerException.
		ImageView logo = (ImageView) findViewById(R.id.logo);

		Animation fadein = new AlphaAnimation(0.0f, 1.0f);
		fadein.setInterpolator(new FastOutSlowInInterpolator());
		fadein.setDuration(1000);

		// Attaches the fade rather than starting it, so it plays over one second once the logo is
		// drawn.
		logo.setAnimation(fadein);
	}

	protected void startAndFinish(Intent nextIntent) {
		// CLEAR_TOP removes activities above an existing instance of the target, and finish drops
		// the splash.
		startActivity(nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.splashscreen;
	}

	protected void hideErrorView() {
		View errorView = findViewById(R.id.error_view);

		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Blocks the calling thread for two seconds, so it should be called off the main thread.
	 */
	protected void simulateDelay() {
		SystemClock.sleep(2 * 1000);
	}

	/**
	 * Continues after the splash screen is shown; also called on retry.
	 */
	protected abstract void proceed();
}
