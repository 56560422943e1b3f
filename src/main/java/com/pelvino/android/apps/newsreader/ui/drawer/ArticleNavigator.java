package com.pelvino.android.apps.newsreader.ui.drawer;

import android.content.Intent;
import android.net.Uri;

import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.ui.activity.ArticleDetailActivity;
import com.pelvino.android.apps.newsreader.ui.activity.ArticleDetailWebViewActivity;
import com.pelvino.android.apps.newsreader.ui.activity.NewsAppNavigationActivity;
import com.pelvino.android.commons.ui.helper.DrawerHelper;
import com.pelvino.android.commons.ui.util.MenuItemUtils;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.resources.R;

/**
 * The drawer of the news reader's screens, and how they open articles. It knows whether its screen
 * lists articles and whether the app config is disabled.
 */
public class ArticleNavigator extends DrawerHelper {

    private final NewsAppNavigationActivity activity;
    private boolean articleScreen;
    private boolean disabled;

    public ArticleNavigator(NewsAppNavigationActivity activity) {
        super(activity);
        this.activity = activity;
        // The config editor is a DEMO screen (its component is off in other builds); the test
        // notifications are for debug builds.
        MenuItemUtils.register(R.id.drawer_appconfig, (a, item) -> NewsAppType.getCurrent(a) == NewsAppType.DEMO);
        MenuItemUtils.register(R.id.drawer_test_notications, (a, item) -> AppUtils.isDebugBuild(a));
    }

    public void setArticleScreen(boolean articleScreen) {
        this.articleScreen = articleScreen;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Opens the stored article with this URL in ArticleDetailActivity (which shows an error when
     * there is none).
     */
    public void openArticle(String url) {
        openDetail(url, findArticle(url));
    }

    /**
     * Opens a tapped URL: a stored article goes to ArticleDetailActivity (which decides between
     * the offline detail and the browser); any other URL opens in the app's web view screen.
     */
    public void openUrl(String url) {
        Article article = findArticle(url);
        if (article != null) {
            openDetail(url, article);
        } else if (AppUtils.isActivityAlive(activity)) {
            activity.startActivity(new Intent(activity, ArticleDetailWebViewActivity.class).setData(Uri.parse(url)));
        }
    }

    private Article findArticle(String url) {
        return url == null ? null : DaggerHelper.getNewsAppComponent(activity).getArticlesControl().getArticleDetailByUrl(url);
    }

    private void openDetail(String url, Article article) {
        if (AppUtils.isActivityAlive(activity)) {
            Intent intent = new Intent(activity, ArticleDetailActivity.class).putExtra("param_url", url);
            if (article != null) {
                // The id lets the detail screen mark the article read.
                intent.putExtra("param_article_id", article.getId());
            }
            activity.startActivity(intent);
        }
    }
}
