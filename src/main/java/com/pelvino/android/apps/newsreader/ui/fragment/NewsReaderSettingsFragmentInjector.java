package com.pelvino.android.apps.newsreader.ui.fragment;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;

/**
 * Static setters whose field names differ from the types: repository receives the AppConfigManager
 * and syncManager receives the NewsReaderControl.
 */
public final class NewsReaderSettingsFragmentInjector {
	public static void injectRepository(NewsReaderSettingsFragment newsreadersettingsfragment,
			AppConfigManager appConfigManager) {
		newsreadersettingsfragment.repository = appConfigManager;
	}

	public static void injectSyncManager(NewsReaderSettingsFragment newsreadersettingsfragment,
			NewsReaderControl newsReaderControl) {
		newsreadersettingsfragment.syncManager = newsReaderControl;
	}
}
