package com.pelvino.android.apps.newsreader.ui.fragment;

import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;

/**
 * Static setters that write each dependency straight into an ArticlesFragment field. Nothing is
 * checked, so a null argument leaves the field null, and a later call replaces the earlier
 * instance.
 */
public final class ArticlesFragmentInjector {
	public static void injectNewsReaderControl(ArticlesFragment articlesfragment, NewsReaderControl newsReaderControl) {
		articlesfragment.articleRepository = newsReaderControl;
	}

	public static void injectArticleRepository(ArticlesFragment articlesfragment, ArticleRepository articleRepository) {
		articlesfragment.articleDao = articleRepository;
	}

	public static void injectNewsDataManager(ArticlesFragment articlesfragment, NewsDataManager newsDataManager) {
		articlesfragment.sourceInfoDao = newsDataManager;
	}

	public static void injectAppConfigManager(ArticlesFragment articlesfragment, AppConfigManager appConfigManager) {
		articlesfragment.adRepository = appConfigManager;
	}
}
