package com.pelvino.android.apps.newsreader.ui.sharing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvino.android.resources.R;

/**
 * Share intents for an article.
 */
public final class ArticleIntents {

    private ArticleIntents() {
    }

    /**
     * Sends the article as text/plain: "title - url" (or the url alone). A target package sends it
     * straight to that app; null shows the chooser.
     */
    public static void shareArticle(FragmentActivity activity, String targetPackage, String title, String url, boolean includeTitle) {
        String plainTitle = TextUtils.isEmpty(title) ? null : String.valueOf(Html.fromHtml(title));
        String text = includeTitle && plainTitle != null ? plainTitle + " - " + url : url;
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        if (plainTitle != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, plainTitle);
        }
        if (targetPackage != null) {
            intent.setPackage(targetPackage);
        } else {
            intent = Intent.createChooser(intent, activity.getString(R.string.share_via));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.unable_to_perform_operation, Toast.LENGTH_SHORT).show();
        }
    }
}
