/*
 * Runs the component's FeedParser against feeds queued on a MockWebServer. It covers RSS decoded
 * with the source's encoding, date pattern and time zone, and Atom entries that carry their own
 * ISO dates. It also covers non-feed XML, where parse returns a result whose getArticles throws
 * FeedParserException.
 */
package com.pelvino.android.apps.newsreader.parser;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.model.SourceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {

    /**
     * The rule starts a fresh server for each test and shuts it down afterwards. Each enqueue
     * answers the next request, whatever its path.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final FeedParser parser = DaggerHelper.getNewsAppComponent(RuntimeEnvironment.getApplication()).getFeedParser();

    @Test
    public void readsRssInTheSourceEncodingWithItsDatePatternAndTimeZone() throws Exception {
        String rss = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Notícias</title><item>"
                + "<title>Ação &amp; reação</title><link>/n/1</link><description>Olá</description>"
                + "<pubDate>14/12/2026 08:30</pubDate><enclosure url=\"http://img.test/1.jpg\" type=\"image/jpeg\"/>"
                + "</item></channel></rss>";
        // The body is ISO-8859-1 bytes and the XML declaration names no encoding, so the accented
        // titles only come out right if the parser decodes with the source's encoding.
        server.enqueue(new MockResponse().setBody(new Buffer().write(rss.getBytes(Charset.forName("ISO-8859-1")))));
        SourceInfo source = source("ISO-8859-1", "dd/MM/yyyy HH:mm", "America/Sao_Paulo");

        List<Article> articles = parser.parse(source, -1).getArticles();

        assertEquals(1, articles.size());
        Article article = articles.get(0);
        assertEquals("Ação & reação", article.getTitle());
        assertEquals("Olá", article.getDescription());
        // The item link is relative, so the expected url is /n/1 resolved against the mock server
        // the feed came from.
        assertEquals(server.url("/n/1").toString(), article.getUrl());
        assertEquals("s1", article.getSourceId());
        // 08:30 read with the source's pattern in the Sao Paulo zone, which is three hours behind
        // UTC, gives 11:30 UTC.
        assertEquals(1797247800000L, article.getDate()); // 2026-12-14T11:30:00Z
        assertEquals("http://img.test/1.jpg", article.getThumbnailUrl());
    }

    @Test
    public void readsAtomEntries() throws Exception {
        server.enqueue(new MockResponse().setBody("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\"><title>F</title>"
                + "<entry><title>First</title><link rel=\"alternate\" href=\"http://news.test/1\"/><id>urn:1</id>"
                + "<summary>One</summary><updated>2026-12-14T12:30:00+01:00</updated>"
                + "<media:thumbnail url=\"http://img.test/t1.png\"/></entry>"
                + "<entry><title>Second</title><link href=\"http://news.test/2\"/><summary>Two</summary>"
                + "<published>2026-12-14T10:00:00Z</published></entry></feed>"));

        // The source carries no encoding, pattern or zone, so the parser relies on the feed's
        // UTF-8 declaration and its ISO dates.
        List<Article> articles = parser.parse(source(null, null, null), -1).getArticles();

        assertEquals(2, articles.size());
        assertEquals("First", articles.get(0).getTitle());
        assertEquals("http://news.test/1", articles.get(0).getUrl());
        assertEquals("One", articles.get(0).getDescription());
        // 12:30 at +01:00 is 11:30 UTC, the same instant as in the RSS test.
        assertEquals(1797247800000L, articles.get(0).getDate());
        assertEquals("http://img.test/t1.png", articles.get(0).getThumbnailUrl());
        assertEquals("http://news.test/2", articles.get(1).getUrl());
        // The second entry has only published, at 10:00 UTC. That is 5,400,000 ms, or 1.5 hours,
        // before the first entry's date. Its link has no rel attribute and still becomes the url.
        assertEquals(1797242400000L, articles.get(1).getDate());
    }

    @Test
    public void otherXmlGivesAFeedParserExceptionFromTheResult() throws Exception {
        server.enqueue(new MockResponse().setBody("<?xml version=\"1.0\"?><catalog><book/></catalog>"));
        // parse itself must not throw; the error only surfaces when the articles are asked for.
        FeedParseResult result = parser.parse(source(null, null, null), -1);
        try {
            result.getArticles();
            fail();
        } catch (FeedParserException expected) {
            // the source is then marked stale
        }
    }

    /**
     * The id s1 is what getSourceId is checked against. The url's path is arbitrary because the
     * server answers queued responses in order.
     */
    private SourceInfo source(String encoding, String datePattern, String timeZone) {
        SourceInfo source = new SourceInfo();
        source.setId("s1");
        source.setUrl(server.url("/feed").toString());
        source.setEncoding(encoding);
        source.setDateFormat(datePattern);
        source.setTimeZone(timeZone);
        return source;
    }
}
