/*
 * Single static setter that places an AppConfigManager in the configRepository field of a
 * NewsAppPrivateAdsFragment, without checks.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;

public final class NewsAppPrivateAdsFragmentInjector {
	public static void injectDependency(NewsAppPrivateAdsFragment instance,
			AppConfigManager appConfigManager) {
		instance.configRepository = appConfigManager;
	}
}
