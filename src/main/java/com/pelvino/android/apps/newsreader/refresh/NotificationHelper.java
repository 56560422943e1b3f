package com.pelvino.android.apps.newsreader.refresh;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.model.ArticleDetail;
import com.pelvino.android.apps.newsreader.thumbnail.FavoriteIcons;
import com.pelvino.android.apps.newsreader.ui.activity.MainActivity;
import com.pelvino.android.resources.R;

import java.util.List;

/**
 * Alerts the user of new articles: creates the "channel_id_new_articles" channel and, after a
 * background refresh, posts one notification for the articles stored since the last alert.
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "channel_id_new_articles";
    static final int NOTIFICATION_ID = 1001;
    private static final String PREF_LAST_ALERT = "pref_last_articles_alert_time";
    private static final int MAX_LINES = 5;

    private final Context context;
    private final ArticleRepository articles;
    private final SharedPreferences preferences;

    public NotificationHelper(Context context, ArticleRepository articles, SharedPreferences preferences) {
        this.context = context.getApplicationContext();
        this.articles = articles;
        this.preferences = preferences;
        createChannel();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_new_articles), NotificationManager.IMPORTANCE_DEFAULT);
            getManager().createNotificationChannel(channel);
        }
    }

    /**
     * When article alerts are on: posts a notification for the unread articles of enabled sources
     * stored since the last alert (or, the first time, since the refresh began at refreshStart) and
     * not notified yet, then marks every article notified. One article opens itself in MainActivity,
     * several open the main screen. Returns how many articles were announced.
     */
    public int notifyNewArticles(long refreshStart) {
        if (!FavoriteIcons.isNewsAlertEnabled(preferences)) {
            return 0;
        }
        long since = preferences.getLong(PREF_LAST_ALERT, refreshStart);
        List<Article> fresh = articles.getArticlesToNotify(Math.max(since, 0));
        articles.markAllNotified();
        preferences.edit().putLong(PREF_LAST_ALERT, System.currentTimeMillis()).apply();
        return post(fresh);
    }

    /**
     * Posts one notification for the given articles; none when the list is empty.
     */
    public int post(List<Article> fresh) {
        if (fresh.isEmpty()) {
            return 0;
        }

        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_new_releases_white_24dp)
                .setAutoCancel(true)
                .setWhen(fresh.get(0).getDate());
        if (fresh.size() == 1) {
            Article article = fresh.get(0);
            intent.putExtra("param_open_article", true).putExtra("param_url", article.getUrl());
            String source = article instanceof ArticleDetail ? ((ArticleDetail) article).getSourceLabel() : null;
            builder.setContentTitle(TextUtils.isEmpty(source) ? context.getString(R.string.app_name) : source)
                    .setContentText(plain(article.getTitle()));
        } else {
            String title = context.getString(R.string.notification_new_articles_title, fresh.size());
            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle().setBigContentTitle(title);
            for (int i = 0; i < fresh.size() && i < MAX_LINES; i++) {
                inbox.addLine(plain(fresh.get(i).getTitle()));
            }
            builder.setContentTitle(title).setContentText(plain(fresh.get(0).getTitle()))
                    .setNumber(fresh.size()).setStyle(inbox);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));

        // notifications_articles_ringtone: absent = the default sound, "" = silent, else a sound uri
        String ringtone = preferences.getString("notifications_articles_ringtone", null);
        if (ringtone == null) {
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        } else if (!ringtone.isEmpty()) {
            builder.setSound(Uri.parse(ringtone));
        }
        getManager().notify(NOTIFICATION_ID, builder.build());
        return fresh.size();
    }

    private static String plain(String html) {
        return html == null ? "" : Html.fromHtml(html).toString().trim();
    }

    private NotificationManager getManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
