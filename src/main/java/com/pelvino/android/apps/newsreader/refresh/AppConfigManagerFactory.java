/*
 * Builds AppConfigManager instances for Dagger. Each get() calls the constructor with the context,
 * preferences and persister providers, then sets store and adsManager through
 * AppConfigManagerInjector. Nothing is cached here, so every get() produces a distinct manager
 * with its own single-thread executor and its own read of preferences and the persisted config.
 * Any single-instance behaviour has to come from whoever holds and calls this factory.
 */
package com.pelvino.android.apps.newsreader.refresh;

public final class AppConfigManagerFactory implements dagger.internal.Factory<AppConfigManager> {
    private final javax.inject.Provider<android.content.Context> contextProvider;

    private final javax.inject.Provider<android.content.SharedPreferences> preferencesProvider;

    private final javax.inject.Provider<com.pelvino.android.commons.Persister> persisterProvider;

    private final javax.inject.Provider<com.pelvino.android.apps.newsreader.refresh.NewsDataManager> storeProvider;

    private final javax.inject.Provider<com.pelvino.android.commons.ads.PrivateAdsManager> adsManagerProvider;

    /**
     * Delegates straight to newInstance, so each call builds and injects a fresh manager.
     */
    @Override
    public AppConfigManager get() {
        return newInstance();
    }


    public AppConfigManagerFactory(
            javax.inject.Provider<android.content.Context> contextProvider,
            javax.inject.Provider<android.content.SharedPreferences> preferencesProvider,
            javax.inject.Provider<com.pelvino.android.commons.Persister> persisterProvider,
            javax.inject.Provider<com.pelvino.android.apps.newsreader.refresh.NewsDataManager> storeProvider,
            javax.inject.Provider<com.pelvino.android.commons.ads.PrivateAdsManager> adsManagerProvider) {
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
        this.persisterProvider = persisterProvider;
        this.storeProvider = storeProvider;
        this.adsManagerProvider = adsManagerProvider;
    }

    /**
     * Construction must come first, because the injected fields are set on the finished object.
     * Until both inject calls return, store and adsManager are still null, so nothing may use the
     * manager's config or ad methods before then.
     */
    public AppConfigManager newInstance() {

        AppConfigManager result = new AppConfigManager(contextProvider.get(),
                preferencesProvider.get(),
                persisterProvider.get());

        AppConfigManagerInjector.injectStore(result, storeProvider.get());
        AppConfigManagerInjector.injectAdsManager(result, adsManagerProvider.get());
        return result;
    }


    /**
     * A static entry point that takes the same five providers as the constructor and passes them
     * through unchanged.
     */
    public static AppConfigManagerFactory
    create(
            javax.inject.Provider<android.content.Context> contextProvider,
            javax.inject.Provider<android.content.SharedPreferences> preferencesProvider,
            javax.inject.Provider<com.pelvino.android.commons.Persister> persisterProvider,
            javax.inject.Provider<com.pelvino.android.apps.newsreader.refresh.NewsDataManager> storeProvider,
            javax.inject.Provider<com.pelvino.android.commons.ads.PrivateAdsManager> adsManagerProvider) {
        return new AppConfigManagerFactory(
                contextProvider,
                preferencesProvider,
                persisterProvider,
                storeProvider,
                adsManagerProvider);
    }

}
