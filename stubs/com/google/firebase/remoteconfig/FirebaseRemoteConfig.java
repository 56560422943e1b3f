// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served); written from the callers.
// Nothing is fetched: fetch() succeeds at once and activateFetched() reports that it activated.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** @param resourceId an XML resource of default values (not read) */
    public void setDefaults(int resourceId) {
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        return true;
    }
}
