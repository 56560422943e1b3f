/*
 * Static setters that assign each collaborator straight into a field of an ArticlesFragment, one
 * per dependency, with no checks and no required order.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;

public final class ArticlesFragmentInjector {
	public static void injectNewsReaderControl(ArticlesFragment instance, NewsReaderControl newsReaderControl) {
		instance.newsReaderControl = newsReaderControl;
	}

	public static void injectArticleRepository(ArticlesFragment instance, ArticleRepository articleRepository) {
		instance.articleRepository = articleRepository;
	}

	public static void injectNewsDataManager(ArticlesFragment instance, NewsDataManager newsDataManager) {
		// The NewsDataManager is stored under the sourceInfoDao field, so fragment code reaches it
		// by that name.
		instance.sourceInfoDao = newsDataManager;
	}

	public static void injectAppConfigManager(ArticlesFragment instance, AppConfigManager appConfigManager) {
		// The AppConfigManager lands in the adRepository field rather than a field named after its
		// type.
		instance.adRepository = appConfigManager;
	}
}
