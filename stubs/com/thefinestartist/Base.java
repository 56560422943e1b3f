// Stand-in for com.thefinestartist:utils' Base (not served); written from the callers.
package com.thefinestartist;

import android.content.Context;

public final class Base {

    private Base() {
    }

    /** The stand-in needs no set-up. */
    public static void initialize(Context context) {
    }
}
