/*
 * Single static setter that stores an AppConfigManager in the repository field of a
 * PrivateAdsFragment, unchecked.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;

public final class PrivateAdsFragmentInjector {
	public static void injectDependency(PrivateAdsFragment instance,
			AppConfigManager appConfigManager) {
		instance.repository = appConfigManager;
	}
}
