// Stand-in for Crashlytics' Crashlytics kit (not served); written from the callers.
// Nothing is reported: logged exceptions and messages are dropped.
package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
    }

    public static void log(int priority, String tag, String msg) {
    }

    public static class Builder {

        public Builder answers(Answers answers) {
            return this;
        }

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
