/*
 * Two independent static setters fill a SourceInfoListFragment, putting the AppConfigManager into
 * its appConfigManager field and the NewsDataManager into newsDataManager.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;

public final class SourceInfoListFragmentInjector {
	public static void injectRepository(SourceInfoListFragment instance,
			AppConfigManager appConfigManager) {
		instance.appConfigManager = appConfigManager;
	}

	public static void injectNewsDataManager(SourceInfoListFragment instance,
			NewsDataManager newsDataManager) {
		instance.newsDataManager = newsDataManager;
	}
}
