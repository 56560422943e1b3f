/*
 * Builds a new NewsDatabaseHelper from the Context its Provider supplies, for use as a Dagger
 * Factory.
 */
package com.pelvino.android.apps.newsreader.database;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewsDatabaseHelperFactory implements Factory<NewsDatabaseHelper> {

    private final Provider<Context> contextProvider;

    /**
     * Each call goes through createHelper, so every get() returns a newly built helper; nothing is
     * cached here.
     */
    @Override public NewsDatabaseHelper get() {
        return createHelper();
    }

    public NewsDatabaseHelperFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public NewsDatabaseHelper createHelper() {
        return new NewsDatabaseHelper(contextProvider.get());
    }

    public static NewsDatabaseHelperFactory create(Provider<Context> contextProvider) {
        return new NewsDatabaseHelperFactory(contextProvider);
    }
}
