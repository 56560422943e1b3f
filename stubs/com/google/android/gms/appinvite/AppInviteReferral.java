// Stand-in for Google Play services App Invites' AppInviteReferral (not served); written from the callers.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {

    private AppInviteReferral() {
    }

    /** @return the intent's data URI as a string (the deep link), or null */
    public static String getDeepLink(Intent referralIntent) {
        return referralIntent == null || referralIntent.getData() == null ? null : referralIntent.getData().toString();
    }
}
