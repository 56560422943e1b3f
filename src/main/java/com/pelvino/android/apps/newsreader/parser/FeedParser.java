/*
 * Turns a source's feed url into Article objects. parse checks the url, downloads the body with
 * the given OkHttpClient and decodes it with pickCharset. It then rejects HTML pages and lets
 * readFeed walk the document with a namespace-aware pull parser, handing each item or entry to
 * readItem. readItem gathers the fields it knows, resolves links against the final response url
 * and builds an Article whose id comes from idFor, whose date comes from parseDate and whose
 * thumbnail comes from media tags, image attachments or the first img in the description. Non-feed
 * input becomes a failed FeedParseResult, while download errors leave as IOException.
 */
package com.pelvino.android.apps.newsreader.parser;

import android.text.TextUtils;
import android.util.Xml;

import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.model.Attachment;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.parser.util.ImageUrlUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a source's feed with OkHttp and reads its items: RSS 2.0 (and RSS 1.0) items and Atom
 * entries, with the content, Dublin Core and Media RSS extensions.
 */
public class FeedParser {

    /**
     * Namespace URIs compared with getNamespace() in readItem to route content:encoded, dc:date
     * and media:* elements, whatever prefix the feed uses.
     */
    private static final String NS_CONTENT = "http://purl.org/rss/1.0/modules/content/";
    private static final String NS_DC = "http://purl.org/dc/elements/1.1/";
    private static final String NS_MEDIA = "http://search.yahoo.com/mrss/";

    /**
     * Group 1 is the charset name from an <?xml ... encoding="..."?> declaration.
     */
    private static final Pattern PROLOG_ENCODING = Pattern.compile("<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");
    /**
     * First img src in description HTML, single or double quoted, any case; a thumbnail fallback.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    /**
     * Matches text that begins, after whitespace and comments, with <!DOCTYPE html or <html, so a
     * web page served at the feed url fails before XML parsing.
     */
    private static final Pattern HTML_START = Pattern.compile("^\\s*(<!--.*?-->\\s*)*<(!doctype\\s+html|html)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** RFC-822 forms, tried after dropping the leading day name ("Tue, "). */
    private static final String[] RFC822_PATTERNS = {
            "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm Z", "d MMM yy HH:mm:ss Z", "d MMM yyyy HH:mm:ss", "d MMM yyyy"};
    /** ISO-8601 forms, tried after turning "Z" and "+01:00" into "+0000" and "+0100" and dropping fractions. */
    private static final String[] ISO8601_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    /** HTML entities that feeds put in text although XML does not define them. */
    private static final String[][] ENTITIES = {
            {"nbsp", "\u00a0"}, {"hellip", "\u2026"}, {"mdash", "\u2014"}, {"ndash", "\u2013"},
            {"lsquo", "\u2018"}, {"rsquo", "\u2019"}, {"ldquo", "\u201c"}, {"rdquo", "\u201d"},
            {"laquo", "\u00ab"}, {"raquo", "\u00bb"}, {"copy", "\u00a9"}, {"reg", "\u00ae"}, {"trade", "\u2122"}};

    private final OkHttpClient httpClient;

    public FeedParser(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Fetches and reads the source's feed. maxItems -1 reads every item. A feed that is not a
     * feed is reported through the result (see FeedParseResult); a network failure is thrown.
     *
     * @throws IOException when the feed cannot be downloaded (no connection, timeout)
     */
    public FeedParseResult parse(SourceInfo source, int maxItems) throws IOException {
        HttpUrl feedUrl = source.getUrl() == null ? null : HttpUrl.parse(source.getUrl().trim());
        if (feedUrl == null) {
            return FeedParseResult.failed(new InvalidFeedUrlException("Not an http(s) url: " + source.getUrl()));
        }
        Request request = new Request.Builder().url(feedUrl).build();
        String text;
        MediaType contentType;
        HttpUrl baseUrl;
        // try-with-resources closes the response; the body is read fully into memory inside it.
        try (Response response = httpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status such as 404 counts as a bad url and is reported, not thrown; an
            // IOException from execute() or bytes() leaves parse.
            if (!response.isSuccessful() || body == null) {
                return FeedParseResult.failed(new InvalidFeedUrlException("HTTP " + response.code() + " for " + feedUrl));
            }
            // The url after redirects, so a relative link such as "story/1" resolves against where
            // the feed really came from.
            baseUrl = response.request().url();
            contentType = body.contentType();
            byte[] bytes = body.bytes();
            text = new String(bytes, pickCharset(source.getEncoding(), bytes, contentType));
        }
        // A decoded byte-order mark is not whitespace to the ^\s* of HTML_START, so it is dropped
        // first.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        if (HTML_START.matcher(text).find()) {
            return FeedParseResult.failed(new InvalidFeedUrlException("An HTML page, not a feed: " + feedUrl));
        }
        // Parse and format errors from readFeed become failed results; an IOException passes on to
        // the caller.
        try {
            return new FeedParseResult(readFeed(text, source, baseUrl, maxItems));
        } catch (XmlPullParserException e) {
            return FeedParseResult.failed(new FeedParserException("Unreadable XML from " + feedUrl, e));
        } catch (FeedParserException | InvalidFeedUrlException e) {
            return FeedParseResult.failed(e);
        }
    }

    /** The source's encoding when given, else the XML prolog's, else the HTTP charset, else UTF-8. */
    static Charset pickCharset(String sourceEncoding, byte[] bytes, MediaType contentType) {
        // The source setting wins outright: "windows-1252" there beats a prolog that says UTF-8.
        Charset charset = forName(sourceEncoding);
        if (charset == null) {
            // Only the first 300 bytes, decoded as ISO-8859-1, which maps each byte to one char,
            // so the ASCII prolog can be searched before the real charset is known.
            String head = new String(bytes, 0, Math.min(bytes.length, 300), Charset.forName("ISO-8859-1"));
            Matcher m = PROLOG_ENCODING.matcher(head);
            // An unknown name in the prolog gives null and falls through to the HTTP header.
            charset = m.find() ? forName(m.group(1)) : null;
        }
        if (charset == null && contentType != null) {
            // charset(null) gives null when Content-Type has no charset parameter.
            charset = contentType.charset(null);
        }
        return charset != null ? charset : Charset.forName("UTF-8");
    }

    private static Charset forName(String name) {
        try {
            // Null, empty, illegal or unsupported names all give null, so pickCharset moves to its
            // next choice instead of failing.
            return TextUtils.isEmpty(name) ? null : Charset.forName(name.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns articles in document order; InvalidFeedUrlException (XHTML) and FeedParserException
     * (unknown root) thrown here are turned into failed results by parse.
     */
    private List<Article> readFeed(String text, SourceInfo source, HttpUrl baseUrl, int maxItems)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // Needed so getNamespace() can tell content:encoded or media:content from plain elements.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // a DOCTYPE is skipped; the HTML entities below are defined instead
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
        parser.setInput(new StringReader(text));
        // Each name maps to one character, so "&hellip;" in a title reads as an ellipsis instead
        // of an undefined-entity error.
        for (String[] entity : ENTITIES) {
            parser.defineEntityReplacementText(entity[0], entity[1]);
        }
        // Skips prolog, comments and processing instructions to the root element; an empty
        // document leaves root null.
        int event = parser.next();
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
        }
        String root = event == XmlPullParser.START_TAG ? parser.getName() : null;
        // XHTML starting with <?xml slips past HTML_START, so the root name is checked too.
        if ("html".equalsIgnoreCase(root)) {
            throw new InvalidFeedUrlException("An XHTML page, not a feed");
        }
        // RSS 1.0's root rdf:RDF has local name RDF with namespaces on; its entries, like RSS
        // 2.0's, are item elements.
        boolean atom = "feed".equals(root);
        if (!atom && !"rss".equals(root) && !"RDF".equals(root)) {
            throw new FeedParserException("Neither RSS nor Atom: <" + root + ">");
        }
        String itemTag = atom ? "entry" : "item";
        List<Article> articles = new ArrayList<>();
        // Stops at document end or once maxItems articles are kept; dropped items do not count,
        // maxItems 0 reads none and any negative value reads all.
        while (event != XmlPullParser.END_DOCUMENT && (maxItems < 0 || articles.size() < maxItems)) {
            // Matches item or entry at any depth by local name; readItem consumes everything
            // nested inside it.
            if (event == XmlPullParser.START_TAG && itemTag.equals(parser.getName())) {
                Article article = readItem(parser, atom, source, baseUrl);
                if (article != null) {
                    articles.add(article);
                }
            }
            // readItem ends on the item's end tag, so next() moves past it.
            event = parser.next();
        }
        return articles;
    }

    /** Reads one item or entry; the parser stands on its start tag and ends on its end tag. */
    private Article readItem(XmlPullParser parser, boolean atom, SourceInfo source, HttpUrl baseUrl)
            throws XmlPullParserException, IOException {
        // Depth of the item's start tag; the loop below stops at the END_TAG of that same depth,
        // the item's own end.
        int depth = parser.getDepth();
        String title = null, link = null, guid = null, summary = null, content = null;
        String pubDate = null, updated = null, thumbnail = null;
        List<Attachment> attachments = new ArrayList<>();

        // Every branch consumes its element through readText or skip, except media:thumbnail,
        // media:content and media:group, whose children and end tags this loop passes over because
        // they are deeper.
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String ns = parser.getNamespace();
            String name = parser.getName();
            if (NS_MEDIA.equals(ns)) {
                if ("thumbnail".equals(name)) {
                    // The first media:thumbnail wins.
                    if (thumbnail == null) {
                        thumbnail = resolve(baseUrl, parser.getAttributeValue(null, "url"));
                    }
                } else if ("content".equals(name)) {
                    String medium = parser.getAttributeValue(null, "medium");
                    addAttachment(attachments, baseUrl, parser.getAttributeValue(null, "url"),
                            parser.getAttributeValue(null, "type"), medium);
                } else if (!"group".equals(name)) {
                    skip(parser);
                }
                // media:group: its children are read by this loop
            } else if (NS_CONTENT.equals(ns) && "encoded".equals(name)) {
                content = readText(parser);
            } else if (NS_DC.equals(ns) && "date".equals(name)) {
                // dc:date shares the updated slot, so it counts only when no pubDate, published or
                // issued is found.
                updated = readText(parser);
            } else if (!"".equals(ns) && !isAtomNs(ns)) {
                skip(parser);
            } else if ("title".equals(name)) {
                title = readText(parser);
            } else if ("link".equals(name)) {
                // RSS <link> carries the url as text, Atom <link> in href.
                String href = parser.getAttributeValue(null, "href");
                if (href == null) {
                    link = readText(parser);
                } else {
                    String rel = parser.getAttributeValue(null, "rel");
                    if ("enclosure".equals(rel)) {
                        addAttachment(attachments, baseUrl, href, parser.getAttributeValue(null, "type"), null);
                    } else if ((rel == null || "alternate".equals(rel)) && link == null) {
                        link = href;
                    }
                    skip(parser);
                }
            } else if ("guid".equals(name) || ("id".equals(name) && atom)) {
                guid = readText(parser);
            } else if ("description".equals(name) || "summary".equals(name)) {
                summary = readText(parser);
            } else if ("content".equals(name)) {
                content = readText(parser);
            } else if ("pubDate".equals(name) || "published".equals(name) || "issued".equals(name)) {
                pubDate = readText(parser);
            } else if ("updated".equals(name) || "modified".equals(name)) {
                updated = readText(parser);
            } else if ("enclosure".equals(name)) {
                addAttachment(attachments, baseUrl, parser.getAttributeValue(null, "url"),
                        parser.getAttributeValue(null, "type"), null);
                skip(parser);
            } else {
                // e.g. atom:source, author, category: nothing the app shows
                skip(parser);
            }
        }

        // The item's url is its link, else a guid that starts with "http"; an item with neither is
        // dropped.
        String url = resolve(baseUrl, trim(link));
        if (url == null && guid != null && guid.trim().startsWith("http")) {
            url = resolve(baseUrl, guid.trim());
        }
        if (url == null) {
            return null;
        }
        // Full content wins unless blank: content "  " with summary "Hi" gives "Hi".
        String description = !TextUtils.isEmpty(trim(content)) ? content.trim() : trim(summary);

        Article article = new Article();
        // The id is taken from the resolved url, so the same story fetched again gets the same id.
        article.setId(idFor(url));
        article.setSourceId(source.getId());
        article.setUrl(url);
        article.setTitle(title == null ? "" : title.trim());
        article.setDescription(description);
        Long date = parseDate(pubDate != null ? pubDate : updated, source);
        // Without a parsable date the article gets the time of the download.
        article.setDate(date != null ? date : System.currentTimeMillis());
        article.setAttachments(attachments);
        // Thumbnail order: media:thumbnail, then the first IMAGE attachment, then the first img in
        // the description.
        if (thumbnail == null) {
            for (Attachment attachment : attachments) {
                if (attachment.getType() == Attachment.Type.IMAGE) {
                    thumbnail = attachment.getUrl();
                    break;
                }
            }
        }
        if (thumbnail == null && description != null) {
            Matcher m = IMG_SRC.matcher(description);
            if (m.find()) {
                // Resolved against the article url, not the feed; "&amp;" is unescaped because the
                // description still holds HTML escaping.
                thumbnail = resolve(HttpUrl.parse(url), m.group(1).replace("&amp;", "&"));
            }
        }
        // A thumbnail that fails the http check stays null, which Article treats as not looked up
        // yet.
        article.setThumbnailUrl(httpUrl(thumbnail));
        return article;
    }

    /** The image url when it is an absolute http(s) url (after ImageUrlUtils.validateUrl), else null. */
    private static String httpUrl(String url) {
        String value = ImageUrlUtils.validateUrl(url);
        // HttpUrl.parse rejects relative and non-http(s) values such as "data:" urls.
        return value != null && HttpUrl.parse(value) != null ? value : null;
    }

    private static boolean isAtomNs(String ns) {
        // Elements in the Atom 1.0, Atom 0.3 and RSS 1.0 namespaces are read like un-namespaced
        // RSS 2.0 ones.
        return "http://www.w3.org/2005/Atom".equals(ns) || "http://purl.org/atom/ns#".equals(ns)
                || "http://purl.org/rss/1.0/".equals(ns);
    }

    /** IMAGE for image/* (or medium="image"), VIDEO for video/* (or medium="video"); others are left out. */
    private static void addAttachment(List<Attachment> attachments, HttpUrl baseUrl, String url, String type, String medium) {
        String absolute = httpUrl(resolve(baseUrl, url));
        if (absolute == null) {
            return;
        }
        // Lower-cased so "Image/JPEG" counts; mime is checked before medium, so type
        // "application/octet-stream" with medium "video" gives VIDEO, while "audio/mpeg" is
        // dropped.
        String mime = type == null ? "" : type.trim().toLowerCase(Locale.US);
        Attachment.Type kind = null;
        if (mime.startsWith("image/") || "image".equals(medium)) {
            kind = Attachment.Type.IMAGE;
        } else if (mime.startsWith("video/") || "video".equals(medium)) {
            kind = Attachment.Type.VIDEO;
        }
        if (kind != null) {
            Attachment attachment = new Attachment(kind, mime, absolute);
            // Equality is type plus url, so the same image from an enclosure and from
            // media:content is kept once.
            if (!attachments.contains(attachment)) {
                attachments.add(attachment);
            }
        }
    }

    private static String resolve(HttpUrl baseUrl, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // With a base, resolve also accepts absolute urls; either way the result is null unless it
        // is a well-formed http(s) url.
        HttpUrl resolved = baseUrl != null ? baseUrl.resolve(url.trim()) : HttpUrl.parse(url.trim());
        return resolved != null ? resolved.toString() : null;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /** The text of the current element (also inside nested tags); ends on its end tag. */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        StringBuilder text = new StringBuilder();
        int event;
        // With next(), CDATA and expanded entities arrive as TEXT, so HTML inside CDATA comes back
        // raw; text of nested tags is joined but the tags are lost.
        while (!((event = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // A truncated feed fails here instead of looping forever; parse reports it as
                // FeedParserException.
                throw new XmlPullParserException("Unexpected end of document");
            }
        }
        return text.toString();
    }

    /** Skips the current element and its content; ends on its end tag. */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int event;
        // Counts depth like readText, so nested elements of the same name do not end the skip
        // early.
        while (!((event = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document");
            }
        }
    }

    /**
     * Millis of a feed date: with the source's own pattern when it has one, else as RFC-822 or
     * ISO-8601. Dates without an offset are read in the source's time zone (else UTC). Null when
     * none fits.
     */
    static Long parseDate(String value, SourceInfo source) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String text = value.trim();
        // TimeZone.getTimeZone gives GMT for an unknown id, so a bad setting does not throw; a
        // parsed offset overrides the zone.
        TimeZone zone = TextUtils.isEmpty(source.getTimeZone()) ? TimeZone.getTimeZone("UTC")
                : TimeZone.getTimeZone(source.getTimeZone().trim());
        if (!TextUtils.isEmpty(source.getDateFormat())) {
            Long millis = tryParse(text, source.getDateFormat(), zone);
            if (millis != null) {
                return millis;
            }
        }
        // Drops a leading day name and collapses whitespace, so a day padded with two spaces still
        // fits "d MMM".
        String rfc = text.replaceFirst("^[A-Za-z]+,\\s*", "").replaceAll("\\s+", " ");
        for (String pattern : RFC822_PATTERNS) {
            Long millis = tryParse(rfc, pattern, zone);
            if (millis != null) {
                return millis;
            }
        }
        // A fraction after the seconds such as ".123" goes, a trailing "Z" becomes "+0000" and
        // "+05:30" becomes "+0530", forms the Z pattern letter accepts.
        String iso = text.replaceFirst("(\\d\\d:\\d\\d:\\d\\d)[.,]\\d+", "$1")
                .replaceFirst("[Zz]$", "+0000")
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String pattern : ISO8601_PATTERNS) {
            Long millis = tryParse(iso, pattern, zone);
            if (millis != null) {
                return millis;
            }
        }
        return null;
    }

    /** Parses the whole text with the pattern (Locale.US), or gives null. */
    private static Long tryParse(String text, String pattern, TimeZone zone) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(zone);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // The whole text must be consumed, so a short pattern cannot match the head of a
            // longer timestamp; listing the patterns from most to least detailed then picks the
            // fullest fit.
            return date != null && position.getIndex() == text.length() ? date.getTime() : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The article id: a stable hash of its url (MD5, hex). */
    public static String idFor(String url) {
        try {
            // MD5 gives 16 bytes, so 32 lowercase hex digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x formats a negative byte as unsigned, e.g. -1 as "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Gives a shorter hex id from String.hashCode when MD5 or UTF-8 cannot be used.
            return Integer.toHexString(url.hashCode());
        }
    }
}
