package com.pelvino.android.apps.newsreader.ui.fragment;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;

/**
 * Static setters: repository receives the AppConfigManager and newsDataManager receives the
 * NewsDataManager, both stored as passed.
 */
public final class SourceInfoListFragmentInjector {
	public static void injectRepository(SourceInfoListFragment sourceinfolistfragment,
			AppConfigManager appConfigManager) {
		sourceinfolistfragment.appConfigManager = appConfigManager;
	}

	public static void injectNewsDataManager(SourceInfoListFragment sourceinfolistfragment,
			NewsDataManager newsDataManager) {
		sourceinfolistfragment.newsDataManager = newsDataManager;
	}
}
