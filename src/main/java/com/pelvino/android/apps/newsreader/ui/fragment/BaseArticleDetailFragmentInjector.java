/*
 * Static setters that write a NewsReaderControl and an ArticleRepository directly into same-named
 * fields of a BaseArticleDetailFragment; the two calls are independent and do no null checks.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;

public final class BaseArticleDetailFragmentInjector {
	public static void injectNewsReaderControl(BaseArticleDetailFragment instance,
			 NewsReaderControl newsReaderControl) {
		instance.newsReaderControl = newsReaderControl;
	}

	public static void injectArticleRepository(BaseArticleDetailFragment instance,
			ArticleRepository articleRepository) {
		instance.articleRepository = articleRepository;
	}
}
