// Stand-in for Firebase JobDispatcher's GooglePlayDriver (not served); written from the callers.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver implements Driver {

    public GooglePlayDriver(Context context) {
    }
}
