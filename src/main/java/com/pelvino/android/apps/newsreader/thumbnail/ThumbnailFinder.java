/*
 * Picks a thumbnail URL for each article and keeps one image URL from serving as the thumbnail of
 * two different articles. Two shared collections drive this: articlesByThumbnailUrl records which
 * article first claimed each URL, and ignoredThumbnailUrls holds URLs found in a conflict, which
 * are never chosen again. configureAttachments is the entry point: it registers the current
 * thumbnail, and if there is none it may fetch the article page for an og:image or JSON-LD image,
 * then registers attachments and picks again. A conflict strips the URL from both articles and
 * re-registers each, so both fall back to their other attachments.
 */
package com.pelvino.android.apps.newsreader.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.model.Attachment;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.parser.util.ImageUrlUtils;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.CollectionUtils;
import com.pelvino.android.commons.util.TextFormatUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.jsoup.nodes.Document;

public class ThumbnailFinder {

    private final Context context;
    private final OkHttpClient httpClient;

    /**
     * Maps a URL to the first article that claimed it; nothing in this class removes entries, so
     * it grows with every URL registered over the instance's lifetime.
     */
    private Map<String, Article> articlesByThumbnailUrl = new ConcurrentHashMap<>();
    /**
     * Only grows; once a URL is here, defineThumbnailUrl skips it for every article.
     */
    private Set<String> ignoredThumbnailUrls = Collections.synchronizedSet(new HashSet<>());

    public ThumbnailFinder(Context context, OkHttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;
    }

    /**
     * Returns false only when an exception escapes the lookup; it returns true even when no lookup
     * was needed or no image was found.
     */
    public boolean configureAttachments(final Article article) {
        boolean lookedForThumbnail = true;
        try {
            registerThumbnailUrl(article);

            String initialThumbnailUrl = article.getThumbnailUrl();

            // A thumbnail already blocked by an earlier conflict is treated the same as having
            // none.
            boolean shouldLookup = (initialThumbnailUrl == null || ignoredThumbnailUrls.contains(initialThumbnailUrl));

            if (shouldLookup) {
                // Cleared so that the later registerThumbnailUrl call picks a thumbnail again
                // instead of keeping the blocked one.
                article.setThumbnailUrl(null);
                long startTime = System.currentTimeMillis();
                // The page is fetched only for articles with no attachments; articles that have
                // attachments just choose again among them.
                if (CollectionUtils.isEmpty(article.getAttachments())) {
                    lookupForAttachmentsInDocument(article);
                }
                registerAttachments(article);
                registerThumbnailUrl(article);
                String finalThumbnailUrl = article.getThumbnailUrl();
                // Used only for the log line; the method's result does not depend on it.
                boolean changed = !TextFormatUtils.isEqual(finalThumbnailUrl, initialThumbnailUrl);
                timber.log.Timber.d("configureAttachments()..changed: " +  changed + ", lookupTime: " + (System.currentTimeMillis() - startTime) + "ms for articleUrl: " + article.getUrl());
            }
        } catch(Exception e) {
            lookedForThumbnail = false;
            timber.log.Timber.w(e, "Error fetching thumbnail");
        }
        return lookedForThumbnail;
    }

    /**
     * Fetches the article page and adds at most one image attachment, taken from og:image or else
     * from JSON-LD. It may also store the source's theme color. Exceptions propagate to
     * configureAttachments.
     */
    protected void lookupForAttachmentsInDocument(final Article article) throws IOException {
        ResponseBody responseBody = null;
        Document document;
        try {
            Runtime.getRuntime().gc();
            // On a restricted context no request is made and the article gets no new attachment.
            boolean allowLookup = isLookupAllowed();
            timber.log.Timber.d("allowLookup? " + allowLookup);
            if (allowLookup) {

                String url = article.getUrl();

                timber.log.Timber.d("lookupForAttachmentsInDocument() url --> " + url);
                Request request = new Request.Builder().url(url).build();
                // execute() is synchronous and blocks the calling thread until the response
                // arrives.
                Response response = httpClient.newCall(request).execute();
                // Taken before the success check so the finally block closes the body for non-2xx
                // responses as well.
                responseBody = response.body();

                if (response.isSuccessful()) {
                    timber.log.Timber.d("response OK for url --> " + url);

                    if (responseBody != null) {
                        document = org.jsoup.Jsoup.parse(responseBody.string());
                        String imageUrl = null;

                        if (document != null) {
                            timber.log.Timber.d("Document fetched for url --> " + url);

                            NewsDataManager sourceInfoControl = DaggerHelper.getNewsAppComponent(context).getSourceInfoControl();
                            SourceInfo source = sourceInfoControl.getSourceInfo(article.getSourceId());
                            // Only a source without a stored color gets one from the page, so an
                            // existing color is never overwritten here.
                            if (source != null && TextUtils.isEmpty(source.getColor())) {
                                String colorStr = document.select("meta[name=theme-color]").attr("content");
                                if (!TextUtils.isEmpty(colorStr)) {
                                    colorStr = Colorizer.normalizeColor(colorStr);

                                    if (!TextUtils.isEmpty(colorStr)) {
                                        // An unparsable color makes parseColor throw, which leaves
                                        // this method and makes configureAttachments return false.
                                        int color = Color.parseColor(colorStr);
                                        double luminance = android.support.v4.graphics.ColorUtils.calculateLuminance(color);

                                        // Light colors are dropped: white #FFFFFF has luminance
                                        // 1.0 and is ignored, while black #000000 has 0.0 and is
                                        // stored.
                                        if (luminance > 0.5) {
                                            timber.log.Timber.d("Ignoring theme color " + colorStr + " for being too white...");
                                            colorStr = null;
                                        }
                                    }

                                    if (!TextUtils.isEmpty(colorStr)) {
                                        sourceInfoControl.updateColor(source, colorStr);
                                    }
                                }
                            }

                            if (TextUtils.isEmpty(imageUrl)) {
                                // Jsoup returns an empty string when no og:image tag exists, which
                                // TextUtils.isEmpty treats as missing.
                                imageUrl = document.select("meta[property=og:image]").attr("content");
                            }

                            if (TextUtils.isEmpty(imageUrl)) {
                                try {
                                    // Only the first JSON-LD block is read, and it must hold an
                                    // object like {"image":{"url":"..."}}; a string or array under
                                    // "image" makes getJSONObject throw, and the catch falls back
                                    // to no image.
                                    org.jsoup.nodes.Element element = document.select("script[type=\"application/ld+json\"]").first();
                                    if (element != null) {
                                        // imageUrl briefly holds the raw JSON text until it is
                                        // parsed below.
                                        imageUrl = element.data();
                                    }
                                    if (!TextUtils.isEmpty(imageUrl)) {
                                        JSONObject object = new JSONObject(imageUrl);
                                        object = object.getJSONObject("image");
                                        imageUrl = (String) object.get("url");
                                    }
                                } catch (Exception e) {
                                    timber.log.Timber.i(e, "Error trying to read content from application/ld+json");
                                    imageUrl = null;
                                }
                            }
                        }

                        // At most one image attachment is added, after passing the URL through
                        // ImageUrlUtils.validateUrl.
                        if (!TextUtils.isEmpty(imageUrl)) {
                            Set<Attachment> attachments = new HashSet<>();
                            String validatedImageUrl = ImageUrlUtils.validateUrl(imageUrl);
                            attachments.add(new Attachment(Attachment.Type.IMAGE, "", validatedImageUrl));

                            article.addAttachments(attachments);
                        }
                    }
                }
            }
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
    }

    private boolean isLookupAllowed() {
        return !AppUtils.isRestricted(context);
    }

    /**
     * Claims each attachment URL the way registerThumbnailUrl claims the thumbnail, so a URL
     * shared with another article is blocked for both of them.
     */
    protected void registerAttachments(final Article article) {
        if (!CollectionUtils.isEmpty(article.getAttachments())) {
            // Iterates a copy because blockAttachmentUrl removes entries from the article's own
            // collection during the loop.
            List<Attachment> attachments = new ArrayList<>(article.getAttachments());

            for (Attachment attachment : attachments) {
                String attachUrl = attachment.getUrl();
                if (articlesByThumbnailUrl.containsKey(attachUrl)) {
                    Article oldArticle = articlesByThumbnailUrl.get(attachUrl);

                    // Registering the same article again matches by equals and changes nothing.
                    if (!article.equals(oldArticle)) {
                        // just a double check. If exists and aren't equal, let's invalidate both articles...
                        blockAttachmentUrl(oldArticle, attachUrl);
                        blockAttachmentUrl(article, attachUrl);

                        registerThumbnailUrl(oldArticle);
                        registerThumbnailUrl(article);
                    }
                } else {
                    articlesByThumbnailUrl.put(attachUrl, article);
                }
            }
        }
    }

    /**
     * First ensures the article has a usable thumbnail, then claims it. On a conflict both
     * articles are re-registered, and each pass adds one more URL to ignoredThumbnailUrls.
     * Example: A holds x.jpg; B has x.jpg and y.png, so x.jpg is blocked for both, B settles on
     * y.png, and A, with nothing else, ends with no thumbnail.
     */
    @Deprecated
    public void registerThumbnailUrl(final Article article) {
        if (article.getThumbnailUrl() == null || ignoredThumbnailUrls.contains(article.getThumbnailUrl())) {
            article.setThumbnailUrl(null);
            defineThumbnailUrl(article);
        }

        String thumbnailUrl = article.getThumbnailUrl();
        if (thumbnailUrl != null) {
            if (articlesByThumbnailUrl.containsKey(thumbnailUrl)) {
                Article oldArticle = articlesByThumbnailUrl.get(thumbnailUrl);

                if (!article.equals(oldArticle)) {
                    // just a double check. If exists and aren't equal, let's invalidate both articles...
                    blockAttachmentUrl(oldArticle, thumbnailUrl);
                    blockAttachmentUrl(article, thumbnailUrl);

                    registerThumbnailUrl(oldArticle);
                    registerThumbnailUrl(article);
                }
            } else {
                articlesByThumbnailUrl.put(thumbnailUrl, article);
            }
        }
    }

    /**
     * Removes every attachment with this URL, then blocks the URL globally and clears the
     * article's thumbnail so the caller's re-registration picks another.
     */
    protected void blockAttachmentUrl(final Article article, final String attachUrl) {
        // Right here it will remove each attachment object that holds this url from the article
        List<Attachment> attachments = new ArrayList<>(article.getAttachments());
        for (Attachment attachment : attachments) {
            if (attachUrl.equals(attachment.getUrl())) {
                timber.log.Timber.d("Removing " + attachUrl + " from article: " + article.getUrl());
                article.removeAttachment(attachment);
            }
        }
        ignoredThumbnailUrls.add(attachUrl);
        article.setThumbnailUrl(null);
    }

    /**
     * Expects the thumbnail to be null on entry, as both callers arrange; otherwise the fallback
     * at the end is skipped.
     */
    protected void defineThumbnailUrl(final Article article) {
        Collection<Attachment> attachments = article.getAttachments();

        // With null attachments the thumbnail is left null.
        if (attachments != null) {
            String thumbUrl = null;
            for (Attachment attachment : attachments) {
                String attachUrl = attachment.getUrl();
                if (attachUrl != null && !ignoredThumbnailUrls.contains(attachUrl)) {
                    String urlLowerCase = attachUrl.toLowerCase();
                    // Compares in lower case against a bare suffix, so ".JPG" and a URL ending in
                    // "?fmt=jpg" both count. For example, [a.png, b.JPG, c.jpg] picks b.JPG, while
                    // [a.png, d.gif] falls back to a.png.
                    boolean isJpeg = (urlLowerCase.endsWith("jpg") || urlLowerCase.endsWith("jpeg"));
                    // a jpeg attachment wins right away; otherwise the first usable one is the fallback
                    if (isJpeg) {
                        article.setThumbnailUrl(attachUrl);
                        break;
                    }
                    if (thumbUrl == null) {
                        thumbUrl = attachUrl;
                    }
                }
            }
            if (article.getThumbnailUrl() == null) {
                article.setThumbnailUrl(thumbUrl);
            }

            timber.log.Timber.d("defineThumbnailUrl ended with " + article.getThumbnailUrl() + " ...for with: " + article.getUrl());
        }
    }
}
