// Stand-in for Google Play services App Invites' AppInvite (not served); written from the callers.
// API is a real play-services-base Api whose client needs no Play services (it reports itself connected);
// AppInviteApi finds no invitation.
package com.google.android.gms.appinvite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

public final class AppInvite {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppInvite.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                                              Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks,
                                              GoogleApiClient.OnConnectionFailedListener listener) {
                    return newClient(looper, callbacks);
                }
            }, new Api.ClientKey<Api.Client>());

    /**
     * The client, activity and deep-link flag are all ignored, so the activity's launch intent is
     * never inspected.
     */
    public static final AppInviteApi AppInviteApi = (client, activity, autoLaunchDeepLink) -> new NoInvitation();

    private AppInvite() {
    }

    /** A client that needs no Play services: connect() reports success on the client's looper. */
    private static Api.Client newClient(final Looper looper, final GoogleApiClient.ConnectionCallbacks connection) {
        final boolean[] connected = {false};
        return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(), new Class<?>[]{Api.Client.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "connect":
                            connected[0] = true;
                            BaseGmsClient.ConnectionProgressReportCallbacks progress = (BaseGmsClient.ConnectionProgressReportCallbacks) args[0];
                            new Handler(looper).post(() -> {
                                progress.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                                connection.onConnected(null);
                            });
                            return null;
                        case "disconnect":
                            connected[0] = false;
                            return null;
                        case "isConnected":
                            return connected[0];
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "AppInvite stand-in client";
                        // Every other Api.Client method does nothing and answers false, 0, an
                        // empty array or null by its return type, where a Play services client
                        // would do real work.
                        default:
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) return false;
                            if (type == int.class) return 0;
                            return type.isArray() ? Array.newInstance(type.getComponentType(), 0) : null;
                    }
                });
    }

    /** Always done: its result has a CANCELED status and no invitation intent. */
    private static final class NoInvitation extends PendingResult<AppInviteInvitationResult> {
        private static final AppInviteInvitationResult RESULT = new AppInviteInvitationResult(new Status(CommonStatusCodes.CANCELED), null);

        @Override
        public AppInviteInvitationResult await() {
            return RESULT;
        }

        @Override
        public AppInviteInvitationResult await(long time, TimeUnit unit) {
            return RESULT;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(ResultCallback<? super AppInviteInvitationResult> callback) {
            // The callback runs at once on the calling thread, before this returns, whereas a Play
            // services PendingResult posts it to the looper.
            callback.onResult(RESULT);
        }

        @Override
        public void setResultCallback(ResultCallback<? super AppInviteInvitationResult> callback, long time, TimeUnit unit) {
            callback.onResult(RESULT);
        }
    }
}
