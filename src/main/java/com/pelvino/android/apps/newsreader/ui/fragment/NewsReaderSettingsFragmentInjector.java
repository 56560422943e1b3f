/*
 * Two independent static setters fill a NewsReaderSettingsFragment: the AppConfigManager goes into
 * repository and the NewsReaderControl into syncManager.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;

public final class NewsReaderSettingsFragmentInjector {
	public static void injectRepository(NewsReaderSettingsFragment instance,
			AppConfigManager appConfigManager) {
		instance.repository = appConfigManager;
	}

	public static void injectSyncManager(NewsReaderSettingsFragment instance,
			NewsReaderControl newsReaderControl) {
		// The control object is stored under the syncManager name, so fragment code reaches it by
		// that field.
		instance.syncManager = newsReaderControl;
	}
}
