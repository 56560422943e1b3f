package com.pelvino.android.apps.newsreader.refresh;

import android.content.Context;

import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.remote.model.SourceEntry;
import com.pelvino.android.apps.newsreader.remote.model.SourceGroup;
import com.pelvino.android.apps.newsreader.thumbnail.FavoriteIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ADMIN app's view of the sources: those of one category (the rows with that category or
 * none), over the same database as the app's NewsDataManager. It knows which source urls devices
 * reported broken for the category (AppConfigManager.getInvalidSources) and writes the category's
 * config back to the realtime database.
 */
public class FilterableSourceInfoRepository extends NewsDataManager {

    private final Context context;
    private final String category;
    private final Set<String> invalidUrls = Collections.synchronizedSet(new HashSet<String>());

    public FilterableSourceInfoRepository(Context context, String category) {
        super(DaggerHelper.getNewsAppComponent(context).getSourceInfoControl());
        this.context = context.getApplicationContext();
        this.category = category;
    }

    /**
     * The sources of the category, by priority and name. Also reloads the urls reported broken
     * (a database read: call it off the main thread, as the list screen does).
     */
    @Override
    public List<SourceInfo> getAllSources() {
        loadInvalidUrls();
        return query("category IS NULL OR category = ?", new String[]{category});
    }

    /** True when devices reported the url broken for this category (as of the last getAllSources). */
    public boolean isFiltered(String url) {
        return url != null && invalidUrls.contains(url);
    }

    /**
     * Writes the category's config, with its current sources and a raised version, to the
     * realtime database (configsPath/category). Returns false when that fails.
     */
    public boolean saveAdminConfig() {
        try {
            AppConfigManager manager = getAppConfigManager();
            SourceGroup group = manager.retrieveNewsAppConfig(category);
            if (group == null) {
                group = new SourceGroup();
            }
            List<SourceEntry> entries = new ArrayList<>();
            for (SourceInfo source : getAllSources()) {
                entries.add(FavoriteIcons.convert(source));
            }
            group.setSources(entries);
            group.setVersion(group.getVersion() + 1);
            manager.persistSourceGroup(group, category);
            return true;
        } catch (Exception e) {
            timber.log.Timber.e(e, "Unable to save the config of " + category);
            return false;
        }
    }

    private void loadInvalidUrls() {
        try {
            List<SourceEntry> invalid = getAppConfigManager().getInvalidSources(category);
            Set<String> urls = new HashSet<>();
            if (invalid != null) {
                for (SourceEntry entry : invalid) {
                    urls.add(entry.getUrl());
                }
            }
            invalidUrls.retainAll(urls);
            invalidUrls.addAll(urls);
        } catch (Exception e) {
            timber.log.Timber.w(e, "Unable to read the invalid sources of " + category);
        }
    }

    private AppConfigManager getAppConfigManager() {
        return DaggerHelper.getNewsAppComponent(context).getAppConfigControl();
    }
}
