/*
 * Saves articles through the component's ArticleRepository and checks that a url is stored once.
 * The first title saved for a url wins, both within one batch and across batches.
 */
package com.pelvino.android.apps.newsreader.refresh;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ArticleRepositoryTest {

    @Test
    public void saveArticlesStoresAUrlOnlyOnce() {
        ArticleRepository articles = DaggerHelper.getNewsAppComponent(RuntimeEnvironment.getApplication()).getArticlesControl();

        // The repeated n.test/1 in the same batch must be dropped, not counted or used to replace
        // the first title.
        articles.saveArticles(Arrays.asList(article("http://n.test/1", "First"), article("http://n.test/1", "Again"),
                article("http://n.test/2", "Second")));
        articles.saveArticles(Arrays.asList(article("http://n.test/2", "Second again")));

        // Two distinct urls remain after both saves. The titles show that neither Again nor Second
        // again replaced the first save.
        assertEquals(2, articles.countArticles());
        assertEquals("First", articles.getArticleDetailByUrl("http://n.test/1").getTitle());
        assertEquals("Second", articles.getArticleDetailByUrl("http://n.test/2").getTitle());
    }

    /**
     * Every article uses source s1 and the current time as its date.
     */
    private static Article article(String url, String title) {
        Article article = new Article();
        article.setUrl(url);
        article.setTitle(title);
        article.setSourceId("s1");
        article.setDate(System.currentTimeMillis());
        return article;
    }
}
