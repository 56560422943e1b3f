/*
 * Single static setter that stores an AppConfigManager in the repository field of a
 * NewsReaderAboutFragment, unchecked.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;

public final class NewsReaderAboutFragmentInjector {
	public static void injectDependency(NewsReaderAboutFragment instance,
			AppConfigManager appConfigManager) {
		instance.repository = appConfigManager;
	}
}
