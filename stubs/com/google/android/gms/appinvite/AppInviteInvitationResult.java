// Stand-in for Google Play services App Invites' AppInviteInvitationResult (not served); written from the callers.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class AppInviteInvitationResult implements Result {

    private final Status status;
    private final Intent invitationIntent;

    public AppInviteInvitationResult(Status status, Intent invitationIntent) {
        this.status = status;
        this.invitationIntent = invitationIntent;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /** @return the intent holding the invitation, or null when there is none */
    public Intent getInvitationIntent() {
        return invitationIntent;
    }
}
