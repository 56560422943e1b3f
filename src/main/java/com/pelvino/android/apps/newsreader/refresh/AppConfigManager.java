/*
 * Holds the news app's AppConfig in memory and in the Persister, refreshes it per category from
 * Firebase Realtime Database, and hands its sources to NewsDataManager and its ad settings to
 * PrivateAdsManager. The constructor builds every Firebase path from a root key (taken from a
 * preference override, else a resource) plus resource-named nodes. In refreshConfig,
 * fetchAppConfig reads a SourceGroup from the TECH_NEWS cache, Firebase or the bundled data.json;
 * updateAppConfig then validates it, saves it and records the check time and version. store and
 * adsManager are set after construction, so they must be injected before the config or ad methods
 * run.
 */
package com.pelvino.android.apps.newsreader.refresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvino.android.resources.R;
import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.appconfig.AppConfigNoSourcesException;
import com.pelvino.android.apps.newsreader.remote.model.SourceEntry;
import com.pelvino.android.apps.newsreader.remote.model.SourceGroup;
import com.pelvino.android.apps.newsreader.thumbnail.FavoriteIcons;
import com.pelvino.android.apps.newsreader.model.AppConfig;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.commons.Persister;
import com.pelvino.android.commons.ads.AdInfo;
import com.pelvino.android.commons.ads.PrivateAdInfo;
import com.pelvino.android.commons.ads.PrivateAdsManager;
import com.pelvino.android.commons.data.firebase.FirebaseDataLoader;
import com.pelvino.android.commons.injection.annotations.ApplicationContext;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.CollectionUtils;
import com.pelvino.android.commons.util.NetworkUtils;
import com.pelvino.android.commons.util.TextFormatUtils;
import com.pelvino.android.commons.util.TimedCache;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;

public class AppConfigManager {

    /**
     * Set by AppConfigManagerInjector after the constructor returns; it stays null until then.
     */
    NewsDataManager store;
    PrivateAdsManager adsManager;

    private static final String PREF_HAS_USER_ADDED_SOURCES = "PREF_HAS_USER_ADDED_SOURCES";
    private static final String FEEDSCONFIG_LAST_UPDATE_VERSION_CODE = "FEEDSCONFIG_LAST_UPDATE_VERSION_CODE";
    private static final String FEEDSCONFIG_LAST_UPDATE_CHECK = "FEEDSCONFIG_LAST_UPDATE_CHECK";

    private static final String PREF_ROOT_KEY_OVERRIDER = "PREF_ROOT_KEY_OVERRIDER";

    private final Context context;
    private FilterableSourceInfoRepository adminHelper;

    /**
     * The constructor argument 1000*60*60*2 is 7,200,000 ms, which is two hours.
     */
    private final TimedCache<String, Object> generalCache = new TimedCache<String, Object>(1000 * 60 * 60 * 2);

    /**
     * Keyed by category and used only when the app type is TECH_NEWS.
     */
    private final TimedCache<String, SourceGroup> techNewsCache = new TimedCache<String, SourceGroup>(1000 * 60 * 60 * 2);
    /**
     * Null means no config is loaded, which is what isConfigMissing reports.
     */
    private final AtomicReference<AppConfig> appConfigRef = new AtomicReference<AppConfig>();

    private final Persister persister;
    private final SharedPreferences preferences;
    /**
     * Holds -1 until a config has been saved; refreshConfig compares both of these against the
     * current time and version.
     */
    private volatile long lastUpdateCheck;
    private volatile int lastUpdateVersion;
    private final String rootKey;

    private final String configsPath;
    private final String invalidConfigsPath;
    private final String userAddedConfigsPath;
    private final String countryCodesPath;

    /**
     * A single-thread executor created in initExecutor; a subclass may override that method to
     * install a different one.
     */
    private final AtomicReference<ExecutorService> executorRef = new AtomicReference<ExecutorService>();
    /**
     * True when no version code has ever been stored, and updateAppConfig is the only place that
     * stores one.
     */
    private final boolean firstLaunch;

    public AppConfigManager(@ApplicationContext Context context, SharedPreferences preferences, Persister persister) {
        this.preferences = preferences;
        this.context = context;
        this.persister = persister;

        if (preferences == null) {
            throw new NullPointerException("sharedPreferences null");
        }

        if (persister == null) {
            throw new NullPointerException("persister null");
        }

        // initExecutor runs inside the constructor, so a subclass override executes before that
        // subclass's own fields are initialized.
        initExecutor();

        Resources res = context.getResources();
        final String rootKeyOverride = preferences.getString(PREF_ROOT_KEY_OVERRIDER, null);
        // An empty or missing override falls back to the resource root. For example, the override
        // "bra" makes configsPath "bra/" followed by the configs key.
        this.rootKey = TextUtils.isEmpty(rootKeyOverride) ? res.getString(R.string.nwsr_firebase_main_root) : rootKeyOverride;
        timber.log.Timber.d("firebaseMainRootName --> " + rootKey);

        // An empty root key gives no prefix, so the paths sit directly under the database root.
        String rootPrefix = TextUtils.isEmpty(rootKey) ? "" : (rootKey + "/");

        this.configsPath = rootPrefix + res.getString(R.string.nwsr_firebase_configs_key);
        this.invalidConfigsPath = rootPrefix + res.getString(R.string.nwsr_firebase_invalid_configs_key);
        this.userAddedConfigsPath = rootPrefix + res.getString(R.string.nwsr_firebase_user_added_configs_key);
        this.countryCodesPath = rootPrefix + res.getString(R.string.nwsr_firebase_supported_country_codes_key);

        // The persisted config, which may be null, becomes the starting config until a refresh
        // replaces it.
        this.appConfigRef.set(persister.load(AppConfig.class));

        // update...version, update check time
        this.lastUpdateCheck = preferences.getLong(FEEDSCONFIG_LAST_UPDATE_CHECK, -1);
        this.lastUpdateVersion = preferences.getInt(FEEDSCONFIG_LAST_UPDATE_VERSION_CODE, -1);

        // -1 is the default returned when the preference was never written.
        this.firstLaunch = lastUpdateVersion == -1;

        timber.log.Timber.d("AppConfigControl() created...appConfigRef: " + appConfigRef.get());
    }

    public PrivateAdsManager getAdsManager() {
        return adsManager;
    }

    protected void initExecutor() {
        executorRef.set(Executors.newSingleThreadExecutor());
    }


    public ExecutorService getExecutor() {
        return executorRef.get();
    }

    public boolean isFirstLaunch() {
        return this.firstLaunch;
    }

    /**
     * Clearing both the persisted and the in-memory config makes the next refreshConfig fetch
     * again, because appConfig is then null. Dropping the admin helper forces it to be rebuilt for
     * the new category.
     */
    public void setCategory(String category) {
        // save the category to the preferences and drop the cached config
        preferences
                .edit()
                .putString("pref_newsapp_category", category)
                .apply();

        this.persister.clear(AppConfig.class);
        this.appConfigRef.set(null);
        setAdminHelper(null);
    }

    public AdInfo getAdInfo(String tag) {
        return adsManager.getTaggedAdInfo(tag);
    }

    /**
     * Synchronized with getAdminHelper, so a reset cannot interleave with a lazy build.
     */
    private synchronized void setAdminHelper(FilterableSourceInfoRepository adminHelper) {
        this.adminHelper = adminHelper;
    }

    /**
     * The helper is built lazily only for the ADMIN app type and only when the category is
     * non-empty. For any other type this returns null, because the field is otherwise only ever
     * set to null.
     */
    public synchronized FilterableSourceInfoRepository getAdminHelper() {
        if (NewsAppType.getCurrent(context) == NewsAppType.ADMIN) {
            if (adminHelper == null) {
                String category = this.getCategory();
                if (!TextUtils.isEmpty(category)) {
                    this.adminHelper = new FilterableSourceInfoRepository(context, category);
                }
            }
        }

        return this.adminHelper;
    }

    public boolean isConfigMissing() {
        return this.getAppConfig() == null;
    }

    public AppConfig getAppConfig() {
        return appConfigRef.get();
    }

    /**
     * result must be non-null, since getSources is called on it. The in-memory config is replaced
     * before validation, so if an exception is thrown the new config stays in memory while it is
     * neither persisted nor pushed to the store.
     */
    public AppConfig updateAppConfig(AppConfig result) {

        this.appConfigRef.set(result);

        List<SourceInfo> sources = new ArrayList<SourceInfo>();
        List<SourceInfo> remoteSources = result.getSources();

        // Only sources with both a name and a url reach the store, while the full result is what
        // gets saved. For example, three sources where one has no url give the store two.
        if (remoteSources != null) {
            for (SourceInfo source : remoteSources) {
                if (source != null && !TextUtils.isEmpty(source.getName())
                        && !TextUtils.isEmpty(source.getUrl())) {
                    sources.add(source);
                }
            }
        }

        // With no usable sources, ADMIN carries on. DEMO, N_COUNTRY_READER and TECH_NEWS throw
        // AppConfigNoSourcesException, and every other type throws IllegalStateException.
        if (CollectionUtils.isEmpty(sources)) {

            NewsAppType type = NewsAppType.getCurrent(context);

            if (type != NewsAppType.ADMIN) {
                if (type == NewsAppType.DEMO || type == NewsAppType.N_COUNTRY_READER || type == NewsAppType.TECH_NEWS) {
                    throw new AppConfigNoSourcesException();
                } else {
                    throw new IllegalStateException("Unable to load sources...empty sources for loaded AppConfig: " + result);
                }
            }
        }

        this.saveAppConfig(result);

        // The check time and version are recorded only after a successful save, and these are the
        // values refreshConfig tests for staleness.
        this.lastUpdateCheck = System.currentTimeMillis();
        this.lastUpdateVersion = AppUtils.getVersionCode(context);

        preferences
                .edit()
                .putInt(FEEDSCONFIG_LAST_UPDATE_VERSION_CODE, lastUpdateVersion)
                .putLong(FEEDSCONFIG_LAST_UPDATE_CHECK, lastUpdateCheck)
                .apply();

        this.store.updateSources(sources);

        return this.getAppConfig();
    }

    /**
     * Takes effect only when a new instance is constructed, because rootKey and the paths are
     * final fields computed in the constructor.
     */
    public void setRootKey(String rootKey) {
        // save the root key override to the preferences
        preferences
                .edit()
                .putString(PREF_ROOT_KEY_OVERRIDER, rootKey)
                .apply();
    }

    /**
     * Returns only the stored override, not the effective rootKey, which may have come from
     * resources.
     */
    public String getRootKey() {
        return preferences.getString(PREF_ROOT_KEY_OVERRIDER, null);
    }

    public void saveAppConfig(AppConfig result) {
        this.persister.save(result);
    }

    protected boolean isAdminUser() {
        return context.getResources().getBoolean(R.bool.nwsr_adminuser);
    }

    /**
     * Does nothing when no config is loaded. When AppUtils.isDebug() is true, only the version and
     * the disable flags are applied. Saved ads win; otherwise Firebase ads are requested, and the
     * preloaded ads are used only if that request could not even be started.
     */
    protected void applyAdsConfig() {

        AppConfig appConfig = this.getAppConfig();

        // load ads manager settings
        if (appConfig != null) {
            this.adsManager.setVersion(appConfig.getVersion());

            this.adsManager.setPromotionalAdsDisabled(appConfig.isPromotionalAdsDisabled());
            this.adsManager.setSocialAdsDisabled(appConfig.isSocialAdsDisabled());
            this.adsManager.setPromoOnAboutPageDisabled(appConfig.isPromoOnAboutPageDisabled());

            if (!AppUtils.isDebug()) {
                List<PrivateAdInfo> preloadedPrivateAds = null;
                if (!this.adsManager.loadSavedAds()) {
                    // load private ads from firebase, fall back to the preloaded ones
                    if (!loadPrivateAds(appConfig, Locale.getDefault().getLanguage())) {
                        preloadedPrivateAds = this.adsManager.retrievePreloadedPrivateAds();
                        setupAds(appConfig, preloadedPrivateAds);
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as the asynchronous load is started, not when the ads arrive. It
     * returns false when either the ads path resource or the locale is empty.
     */
    public boolean loadPrivateAds(final AppConfig appConfig, String locale) {
        final String privateAdsPath = context.getString(com.pelvino.android.commons.R.string.firebase_private_ads_path);

        if (TextUtils.isEmpty(privateAdsPath) || TextUtils.isEmpty(locale)) {
            return false;
        } else {
            timber.log.Timber.d("retrieve ads for: " + locale);
            final DatabaseReference dbRef = this.getDatabaseRoot().child(privateAdsPath).child(locale);

            FirebaseDataLoader<PrivateAdInfo> loader = new FirebaseDataLoader<PrivateAdInfo>();
            loader.loadListAsync(dbRef, PrivateAdInfo.class, privateAds ->
                    applyPrivateAds(appConfig, privateAds));
            return true;
        }
    }

    private void applyPrivateAds(AppConfig appConfig, List<PrivateAdInfo> privateAds) {
        setupAds(appConfig, privateAds);
    }

    /**
     * Merges the config's ads and the given list into a HashSet, so duplicates collapse according
     * to PrivateAdInfo's equals and hashCode. Either list may be null or empty.
     */
    protected void setupAds(AppConfig appConfig, List<PrivateAdInfo> preloadedPrivateAds) {

        Set<PrivateAdInfo> privateAds = new HashSet<PrivateAdInfo>();
        List<PrivateAdInfo> configPrivateAds = appConfig.getPrivateAds();

        if (!CollectionUtils.isEmpty(configPrivateAds)) {
            privateAds.addAll(configPrivateAds);
        }

        if (!CollectionUtils.isEmpty(preloadedPrivateAds)) {
            privateAds.addAll(preloadedPrivateAds);
        }

        adsManager.setupAvailableAds(privateAds);
    }

    /**
     * timeDiff is in milliseconds. For example, with timeDiff 3,600,000 and a last check 3,600,001
     * ms ago, the config is stale. A lastUpdateCheck of -1 after a fresh install always counts as
     * stale. Returns true only when updateAppConfig ran.
     */
    public boolean refreshConfig(long timeDiff) {

        NewsAppType type = NewsAppType.getCurrent(context);

        // These two types cannot work without a category, so they fail before any fetch is
        // attempted.
        if (type == NewsAppType.N_COUNTRY_READER || type == NewsAppType.TECH_NEWS) {
            if (TextUtils.isEmpty(this.getCategory())) {
                throw new AppConfigNoSourcesException();
            }
        }

        boolean appUpdated = false;
        int currentVersion = AppUtils.getVersionCode(context);

        // This cleanup repeats on every refresh while the installed version code is 488 or lower.
        if (currentVersion <= 488) {
            // remove old data store holders for versions up to 488
            preferences
                    .edit()
                    .remove("SourceDataStoreHolder")
                    .remove("ArticlesDataStoreHolder")
                    .apply();
        }

        AppConfig appConfig = this.getAppConfig();

        // check if local app config is out of date
        if (appConfig == null
                || (System.currentTimeMillis() - this.lastUpdateCheck) > timeDiff
                || currentVersion > this.lastUpdateVersion
                || store.count() == 0
                || AppUtils.shouldForceRefresh(context)) {

            // retrieve remote app config
            AppConfig appConfigRemote = fetchAppConfig(this.isAdminUser());

            if (appConfigRemote != null) {
                // A remote config replaces the local one only if the local one is missing, the
                // store is empty, or the remote version is higher. A fetched config with the same
                // or a lower version is ignored.
                if ((appConfig == null || store.count() == 0)) {
                    appConfig = this.updateAppConfig(appConfigRemote);
                    appUpdated = true;
                } else if (appConfigRemote.getVersion() > appConfig.getVersion()) {
                    appConfig = this.updateAppConfig(appConfigRemote);
                    appUpdated = true;
                }
            }
        }

        appConfig = this.getAppConfig();
        // Because && binds tighter than ||, a null config throws for every type, while empty
        // sources throw for every type except ADMIN.
        if (appConfig == null
                || CollectionUtils.isEmpty(appConfig.getSources())
                && type != NewsAppType.ADMIN) {
            throw new AppConfigNoSourcesException();
        }

        return appUpdated;
    }

    public boolean isDisabled() {
        AppConfig appConfig = this.getAppConfig();
        return appConfig != null && appConfig.isDisabled();
    }

    /**
     * Returns null when there is no category. A config loaded from the bundled asset is also
     * written to Firebase under the configs path for that category.
     */
    public AppConfig fetchAppConfig(boolean preloadedIfNoRemote) {

        String category = this.getCategory();
        AppConfig appConfig = null;
        SourceGroup sourceGroup = null;

        if (category != null) {
            // try to load from remote server now
            sourceGroup = retrieveNewsAppConfig(category);

            if (sourceGroup == null && preloadedIfNoRemote) {
                sourceGroup = loadPreloadedConfig();
                if (sourceGroup != null) {
                    persistSourceGroup(sourceGroup, category);
                }
            }

            appConfig = FavoriteIcons.convert(sourceGroup);
        }

        return appConfig;
    }

    /**
     * The preference wins over the resource, and an empty result becomes null. A stored empty
     * string also yields null, because only a null preference triggers the resource fallback.
     */
    public String getCategory() {

        String category = preferences.getString("pref_newsapp_category", null);

        if (category == null) {
            // try to read from resources
            category = context.getResources().getString(R.string.firebase_category);
        }

        return TextUtils.isEmpty(category) ? null : category;
    }

    /**
     * Any failure while opening or parsing the asset is logged and yields null, and the reader is
     * closed in the finally block in every case.
     */
    private SourceGroup loadPreloadedConfig() {
        SourceGroup result = null;
        InputStreamReader input = null;

        try {
            input = new InputStreamReader(context.getAssets().open("data.json"));

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            result = gson.fromJson(input, SourceGroup.class);

        } catch (Exception ex) {
            timber.log.Timber.e(ex, "Error retrieving preloaded newsapp config");
        } finally {
            IOUtils.closeQuietly(input);
        }

        return result;
    }

    /**
     * Acts only on sources of FIREBASE origin when a category exists. Entries are keyed by
     * TextFormatUtils.toKey(url), so marking the same url again overwrites one node. Errors are
     * logged and not rethrown.
     */
    public void markSourceStale(SourceInfo source) {
        try {
            if (SourceInfo.Origin.FIREBASE == source.getOrigin()) {
                String category = this.getCategory();
                if (category != null) {

                    DatabaseReference root = this.getDatabaseRoot();

                    // ref to invalid sources
                    DatabaseReference invalidRef = root.child(invalidConfigsPath);
                    invalidRef.child(category).push().getKey();

                    // mark the source invalid in firebase
                    SourceEntry invalidSource = FavoriteIcons.convert(source);
                    Map<String, Object> invalidSourceDataMap = invalidSource.toMap();

                    Map<String, Object> updates = new HashMap<String, Object>();
                    updates.put("/" + invalidConfigsPath + "/" + category + "/" + TextFormatUtils.toKey(invalidSource.getUrl()), invalidSourceDataMap);

                    root.updateChildren(updates);
                }
            }
        } catch (Exception ex) {
            timber.log.Timber.e(ex, "error marking source info as stale");
        }
    }

    /**
     * Writes to a fixed node at the database root, without the rootKey prefix, and keys each entry
     * by its converted url.
     */
    public void addDemoSource(SourceInfo source) {
        try {
            DatabaseReference root = this.getDatabaseRoot();
            DatabaseReference demoAddedSources = root.child("newsapp_demo_added_sources");
            demoAddedSources.push().getKey();

            SourceEntry newSourceForDb = FavoriteIcons.convert(source);
            Map<String, Object> newSourceValues = newSourceForDb.toMap();

            Map<String, Object> newSourceUpdates = new HashMap<String, Object>();
            newSourceUpdates.put("/newsapp_demo_added_sources/" + TextFormatUtils.toKey(newSourceForDb.getUrl()), newSourceValues);

            root.updateChildren(newSourceUpdates);
        } catch (Exception ex) {
            timber.log.Timber.e(ex, "error adding new source info from user to DEMO app");
        }
    }

    /**
     * The local flag is set once updateChildren has been called without throwing. That call only
     * starts the write, so the flag does not confirm that the server stored the entry.
     */
    public void addUserSource(SourceInfo source) {
        try {
            String category = this.getCategory();
            DatabaseReference root = this.getDatabaseRoot();

            DatabaseReference userAddedConfigsRef = root.child(userAddedConfigsPath);
            DatabaseReference remoteSourcesRef = userAddedConfigsRef.child(category);

            remoteSourcesRef.push().getKey();

            SourceEntry newSourceForDb = FavoriteIcons.convert(source);
            Map<String, Object> newSourceValues = newSourceForDb.toMap();

            Map<String, Object> newSourceUpdates = new HashMap<String, Object>();
            newSourceUpdates.put("/" + userAddedConfigsPath + "/" + category + "/" + TextFormatUtils.toKey(newSourceForDb.getUrl()), newSourceValues);

            root.updateChildren(newSourceUpdates);

            // indicate this instance has user sources on their device
            this.preferences.edit()
                    .putBoolean(PREF_HAS_USER_ADDED_SOURCES, true)
                    .apply();

        } catch (Exception ex) {
            timber.log.Timber.e(ex, "error adding new source info from user");
        }
    }

    /**
     * Deletes the category's invalid and user-added nodes and leaves its configs node untouched.
     */
    public void removeCategory(final String category) {

        this.removeNode(this.invalidConfigsPath, category);
        this.removeNode(this.userAddedConfigsPath, category);
    }

    /**
     * Failures are logged and not rethrown, so callers cannot tell whether the removal happened.
     */
    public void removeNode(String nodePath, String nodeName) {
        try {
            DatabaseReference nodeRef = this.getDatabaseRoot().child(nodePath);
            if (nodeRef != null) {
                DatabaseReference removeRef = nodeRef.child(nodeName);
                if (removeRef != null) {
                    removeRef.removeValue();
                }
            }
        } catch (Exception ex) {
            timber.log.Timber.e(ex, "error removing node: " + nodePath + "..from category: " + nodeName);
        }
    }

    /**
     * A single multi-path update at the root replaces the whole category node under configsPath
     * with loaded.toMap(true).
     */
    public void persistSourceGroup(SourceGroup loaded, String category) {

        DatabaseReference root = this.getDatabaseRoot();
        DatabaseReference remoteSourcesParent = root.child(configsPath);
        remoteSourcesParent.push();

        Map<String, Object> categoryMap = new HashMap<String, Object>();

        // save to remote server
        categoryMap.put("/" + configsPath + "/" + category,
                loaded.toMap(true));

        root.updateChildren(categoryMap);
    }

    /**
     * TECH_NEWS results are cached per category. For ADMIN, a missing group while connected
     * becomes an empty SourceGroup so that a new category can still be set up; offline it stays
     * null.
     */
    public SourceGroup retrieveNewsAppConfig(String category) {
        SourceGroup sourceGroup = null;

        if (NewsAppType.getCurrent(context) == NewsAppType.TECH_NEWS) {
            // try to grab from cache first
            sourceGroup = this.techNewsCache.get(category);

            if (sourceGroup != null) {
                return sourceGroup;
            }
        }

        // retrieve Firebase sources
        DatabaseReference configsRef = this.getDatabaseRoot().child(configsPath);
        DatabaseReference remoteSourcesRef = configsRef.child(category);
        timber.log.Timber.d("retrieveNewsAppConfig() --> " + category);

        sourceGroup = this.readNewsAppConfig(remoteSourcesRef);

        if (NewsAppType.getCurrent(context) == NewsAppType.ADMIN) {

            if (sourceGroup == null && NetworkUtils.isConnected()) {
                // no source group in firebase for selected category
                // go ahead and return dummy object, moving forward
                sourceGroup = new SourceGroup();
                sourceGroup.setSources(new ArrayList<>());
            }
        } else if (NewsAppType.getCurrent(context) == NewsAppType.TECH_NEWS) {
            if (sourceGroup != null) {
                this.techNewsCache.put(category, sourceGroup);
            }
        }

        return sourceGroup;
    }

    /**
     * Every Firebase access in this class goes through here, so overriding it redirects them all.
     */
    protected DatabaseReference getDatabaseRoot() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public List<SourceEntry> getInvalidSources(String category) {
        // retrieve Firebase sources
        DatabaseReference root = this.getDatabaseRoot();
        DatabaseReference invalidConfigsRef = root.child(invalidConfigsPath);

        DatabaseReference categoryRef = invalidConfigsRef.child(category);
        return this.readSources(categoryRef);
    }

    public List<SourceEntry> getUserAddedSources(String category) {
        // retrieve Firebase sources
        DatabaseReference root = this.getDatabaseRoot();
        DatabaseReference parent = root.child(userAddedConfigsPath);

        DatabaseReference categoryRef = parent.child(category);
        return this.readSources(categoryRef);
    }

    public List<SourceEntry> readSources(DatabaseReference ref) {
        FirebaseDataLoader<SourceEntry> loader = new FirebaseDataLoader<SourceEntry>();
        return loader.loadDataList(ref, SourceEntry.class);
    }

    public SourceGroup readNewsAppConfig(DatabaseReference ref) {
        FirebaseDataLoader<SourceGroup> loader = new FirebaseDataLoader<SourceGroup>();
        return loader.loadData(ref, SourceGroup.class);
    }

    /**
     * The cache is read for every app type, but on a miss the result is fetched from Firebase
     * again. The unchecked cast relies on this key only ever holding a List of String.
     */
    public List<String> getSupportedCountryCodes() {
        // try to grab from cache first
        List<String> countryCodes = (List<String>) this.generalCache.get("supported_country_codes");

        if (countryCodes != null) {
            return countryCodes;
        }

        // load supported country codes; only tech news apps cache them
        DatabaseReference countryCodesRef = this.getDatabaseRoot().child(countryCodesPath);
        FirebaseDataLoader<String> loader = new FirebaseDataLoader<String>();

        countryCodes = loader.loadDataList(countryCodesRef, String.class);

        if (NewsAppType.getCurrent(context) == NewsAppType.TECH_NEWS) {
            if (countryCodes != null) {
                this.generalCache.put("supported_country_codes", countryCodes);
            }
        }

        return countryCodes;
    }

    /**
     * A synchronized list that is filled at most once by getCategoryCodes and returned to callers
     * as the same live instance.
     */
    private final List<String> categoryCodes = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The emptiness check runs again under the lock, so two concurrent first calls add the codes
     * only once. The root-specific asset is tried first: rootKey "bra" gives
     * "bra/category_codes.json", otherwise "category_codes.json" is used. If both fail, the list
     * stays empty and the next call retries.
     */
    public List<String> getCategoryCodes() {

        if (this.categoryCodes.isEmpty()) {

            synchronized (this) {
                List<String> fileCodes = this.loadCategoryCodes(this.rootKey + "/" + "category_codes.json");
                if (fileCodes == null) {
                    fileCodes = this.loadCategoryCodes("category_codes.json");
                }

                if (!CollectionUtils.isEmpty(fileCodes) && this.categoryCodes.isEmpty()) {
                    this.categoryCodes.addAll(fileCodes);
                }
            }
        }

        return this.categoryCodes;
    }

    /**
     * Expects a JSON object with a "codes" array. Returns null when the file is missing, cannot be
     * parsed or has no "codes" key, and the error is logged.
     */
    private List<String> loadCategoryCodes(String codesFile) {

        InputStreamReader input = null;

        try {
            AssetManager assets = context.getAssets();
            input = new InputStreamReader(assets.open(codesFile));
            GsonBuilder gsonBuilder = new GsonBuilder();
            Map<String, List<String>> results = gsonBuilder
                    .create().fromJson(input, Map.class);

            return results.get("codes");
        } catch (Exception ex) {
            timber.log.Timber.e(ex, "Error retrieving preloaded newsapp config");
        } finally {
            IOUtils.closeQuietly(input);
        }

        return null;
    }

    public String getFlagUrl(String value) {

        if ("bra".equalsIgnoreCase(this.rootKey)) {
            return "file:///android_asset/bra/flags/" + value.toLowerCase(Locale.ROOT) + ".png";
        } else {

            // return flag url
            return "file:///android_asset/flags/" + value.toLowerCase(Locale.ROOT) + "_small.png";
        }
    }
}
