package com.pelvino.android.commons.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvino.android.commons.ui.util.SocialApp;

/**
 * VIEW intents that open a contact, page or profile in a social app (or its web site).
 */
public final class SocialIntents {

    private SocialIntents() {
    }

    /**
     * For WhatsApp, id is a phone number and the intent is null when WhatsApp is not installed;
     * for Facebook a page id; for Twitter a user name.
     */
    public static Intent createIntent(Context context, String id, SocialApp app) {
        switch (app) {
            case WhatsApp:
                String packageName = AppUtils.getShareTarget(context, app);
                if (packageName == null) {
                    return null;
                }
                String phone = id.replaceAll("[^0-9]", "");
                return new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + phone))
                        .setPackage(packageName);
            case Facebook:
                return facebookPageIntent(context, id);
            case Twitter:
                return twitterProfileIntent(id);
            default:
                return null;
        }
    }

    /**
     * For example "WhatsApp: +55 11 5555-5555".
     */
    public static CharSequence getContactLabel(Context context, String id, SocialApp app) {
        return app.name() + ": " + id;
    }

    /**
     * Opens the page in the Facebook app when installed, else on the web site.
     */
    public static Intent facebookPageIntent(Context context, String pageId) {
        String uri = AppUtils.isPackageInstalled(context, SocialApp.Facebook.getPackageName())
                ? "fb://page/" + pageId
                : "https://www.facebook.com/" + pageId;
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    public static Intent twitterProfileIntent(String userName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + userName));
    }
}
