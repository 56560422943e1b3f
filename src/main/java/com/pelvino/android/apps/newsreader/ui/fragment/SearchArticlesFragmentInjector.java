/*
 * Static setters that write an ArticleRepository and a NewsReaderControl directly into same-named
 * fields of a SearchArticlesFragment; the two are independent and do no null checks.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;

public final class SearchArticlesFragmentInjector {
	public static void injectArticleRepository(SearchArticlesFragment instance,
			ArticleRepository articleRepository) {
		instance.articleRepository = articleRepository;
	}

	public static void injectNewsReaderControl(SearchArticlesFragment instance,
			 NewsReaderControl newsReaderControl) {
		instance.newsReaderControl = newsReaderControl;
	}
}
