/*
 * Lists news sources so the user can see which are enabled, delete them and spot broken URLs.
 * loadSources builds the items in the background in one of two modes. In grouped mode, country
 * headers (code and name pairs) are each followed by that country's configured sources when
 * expanded, with an "other" group at the top for stored sources that belong to no country. In flat
 * mode, the stored sources are listed as they are, and a "show all" header is added for tech news.
 * Every listed URL is checked once in the background; the results go into urlCheckResults, which
 * the adapter reads through isUrlBroken. Bus events either redraw the list or reload it. Selection
 * events switch the toolbar into a selection mode whose delete action opens a confirmation dialog.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pelvino.android.res.R;
import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.remote.model.SourceGroup;
import com.pelvino.android.apps.newsreader.thumbnail.FavoriteIcons;
import com.pelvino.android.apps.newsreader.event.SourceInfoEvent;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.FilterableSourceInfoRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.ui.adapter.SourceInfoAdapter;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.adapter.base.item.CategoryHeaderItem;
import com.pelvino.android.commons.ui.adapter.util.ItemSelectionHelper;
import com.pelvino.android.commons.ui.adapter.util.ItemSelectionHelper.ItemSelectionEvent;
import com.pelvino.android.commons.ui.dialog.ConfirmationDialog;
import com.pelvino.android.commons.ui.fragment.FilterableBaseFragment;
import com.pelvino.android.commons.ui.util.ActivityAsyncTask;
import com.pelvino.android.commons.ui.util.CallbackAsyncTask;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.CollectionUtils;
import com.pelvino.android.commons.util.EventBus;
import com.pelvino.android.commons.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class SourceInfoListFragment extends FilterableBaseFragment {

    @Inject
    AppConfigManager appConfigManager;

    @Inject
    NewsDataManager newsDataManager;

    private SourceInfoAdapter adapter;
    /**
     * The current load, kept so a reload or the view's destruction can cancel it.
     */
    private AsyncTask loadDataTask;
    /**
     * The cap on enabled sources, shown next to the active count in the toolbar subtitle.
     */
    private int maxEnabledSources;
    /**
     * Passed to the load task as params[0]: true builds the grouped list, false the flat one.
     */
    private boolean showAll;
    /**
     * Set only for the ADMIN app type; when non-null it prefixes the screen title.
     */
    private String category;
    private NewsAppType appType;
    /**
     * Maps each source URL from an expanded country's config to that country code. It is written
     * on the background thread, hence synchronized, and is not cleared between loads.
     */
    private final Map<String, String> urlCategories = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * URL to "broken" flag: false while a check is pending, true or false once it finishes, and
     * absent after an inconclusive offline check so the next load checks it again.
     */
    private Map<String, Boolean> urlCheckResults = Collections.synchronizedMap(new HashMap<String, Boolean>());

    public SourceInfoListFragment() {
        super(R.layout.commons_recyclerview);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DaggerHelper.inject(this);

        BaseActivity activity = (BaseActivity) getActivity();
        appType = NewsAppType.getCurrent(getActivity());
        // Only TECH_NEWS starts with the flat list and its "show all" button; the others group by country.
        showAll = !isTechNews();
        if (appType == NewsAppType.ADMIN) {
            category = appConfigManager.getCategory();
            // In ADMIN mode the injected manager is replaced by the admin helper, so every later
            // read, filter check and delete goes through it.
            newsDataManager = appConfigManager.getAdminHelper();
            String title = activity.getString(R.string.sourceinfo_list_title);
            if (category != null) {
                title = category + ": " + title;
            }
            activity.setTitle(title);
        }

        // Registered here and unregistered in onDestroy, so events also arrive while paused; every
        // handler first checks that the activity is alive.
        EventBus.getInstance().register(this);

        // Initialize recycler view
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SourceInfoAdapter(this);
        recyclerView.setAdapter(adapter);

        Resources resources = activity.getResources();
        maxEnabledSources =
                resources.getInteger(R.integer.nwsr_feature_max_enabled_sources);

        // The toolbar's back arrow is taken over: it clears an active selection first, and
        // otherwise exits only when canExit allows.
        activity.getToolbar()
                .setNavigationOnClickListener(view -> onNavigationClicked(view));
    }

    private void onNavigationClicked(final View v) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            ItemSelectionHelper helper = adapter.getSelectionHelper();
            if (helper.hasSelection()) {
                helper.clearSelection();
            } else {
                // Outside selection mode the press does nothing unless the adapter reports it is
                // within the limit.
                if (canExit()) {
                    // Back
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so edits made on other screens show up.
        loadSources();
    }

    @Override
    protected void onQueryChanged(String newText) {
        adapter.filter(newText);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadSources() {
        if (loadDataTask != null) {
            loadDataTask.cancel(true);
        }
        loadDataTask = new ActivityAsyncTask<Boolean, Object, Object>(getActivity()) {

            @Override
            protected Object doInBackground(Boolean... params) {
                return buildItems(params);
            }

            protected Object buildItems(Boolean... params) {
                Object result;
                List<Object> itemList = new ArrayList<>();
                List<SourceInfo> sourceInfos = newsDataManager.getAllSources();
                Activity activity = getCurrentActivity();
                // params[0] is the showAll flag passed at execute time.
                if (params[0]) {
                    // Starts from the countries the adapter already has expanded, so reloads keep
                    // the user's expansion state.
                    Set<String> categoriesToBeExpanded = new HashSet<>(adapter.getExpandedCountries());
                    boolean preselected = adapter.isSelectionInitialized();
                    // On the first load, before any selection state exists, the configured
                    // category and the category of each enabled source are also expanded.
                    if (!preselected) {
                        categoriesToBeExpanded.add(appConfigManager.getCategory());
                        for (SourceInfo si : sourceInfos) {
                            if (si.isEnabled()) {
                                String siCategory = si.getCategory();
                                if (!TextUtils.isEmpty(siCategory)) {
                                    categoriesToBeExpanded.add(siCategory);
                                }
                            }
                        }
                    }

                    List<String> supportedCountries = appConfigManager.getSupportedCountryCodes();
                    // Sorts the returned list in place by display name, not by code.
                    Collections.sort(supportedCountries, (s1, s2) -> compareCategories(s1, s2));
                    for (String country : supportedCountries) {
                        boolean expanded = categoriesToBeExpanded.contains(country);
                        // Every country gets a header, expanded or not; its sources follow only
                        // when it is expanded.
                        itemList.add(new Pair<String, String>(country, getCountryName(country)));
                        if (!expanded) {
                            continue;
                        }
                        SourceGroup sourceGroup = appConfigManager.retrieveNewsAppConfig(country);
                        if (sourceGroup != null) {
                            // Config sources are tagged with their country, both on the object and
                            // in urlCategories, which the "other" pass below reads.
                            List<SourceInfo> countrySourceInfos = FavoriteIcons.convert(sourceGroup).getSources();
                            if (!CollectionUtils.isEmpty(countrySourceInfos)) {
                                for (SourceInfo sInfo : countrySourceInfos) {
                                    String url = sInfo.getUrl();
                                    urlCategories.put(url, country);
                                    sInfo.setCategory(country);
                                    itemList.add(sInfo);
                                }
                            }
                        }
                    }
                    List<Object> other = new ArrayList<>();
                    Set<String> enabledSources = new HashSet<>();
                    // Enabled state comes only from the stored sources; the config entries are
                    // separate objects whose flag is overwritten from this set further down.
                    for (SourceInfo si : sourceInfos) {
                        String url = si.getUrl();
                        if (si.isEnabled()) {
                            enabledSources.add(url);
                        }
                        // A stored source whose URL is in no country mapping goes to the "other"
                        // group.
                        if (!urlCategories.containsKey(url)) {
                            other.add(si);
                        }
                    }
                    if (!CollectionUtils.isEmpty(other)) {
                        String label = activity.getString(R.string.other);
                        // The "other" header goes at index 0 and its sources from index 1, so the
                        // group sits above every country.
                        itemList.add(0, new Pair<>("other", label));
                        itemList.addAll(1, other);
                    }
                    for (Object object : itemList) {
                        if (object instanceof SourceInfo) {
                            SourceInfo sInfo = (SourceInfo) object;
                            String url = sInfo.getUrl();
                            boolean enabled = enabledSources.contains(url);
                            sInfo.setEnabled(enabled);
                            checkSourceUrl(url);
                        }
                    }
                    // The grouped result pairs the items with the expanded set; onPostExecute
                    // tells the modes apart by this type.
                    result = new Pair<>(itemList, categoriesToBeExpanded);
                } else {
                    // Flat mode: stored sources in manager order, with no headers or enabled-state
                    // rewriting.
                    for (SourceInfo sInfo : sourceInfos) {
                        itemList.add(sInfo);
                        checkSourceUrl(sInfo.getUrl());
                    }
                    result = itemList;
                }
                return result;
            }

            // Compares by localized country name ignoring case, with a null name treated as "":
            // "Brazil", null and "austria" sort as null, "austria", "Brazil".
            private int compareCategories(String s1, String s2) {
                String countryName1 = getCountryName(s1);
                String countryName2 = getCountryName(s2);
                if (countryName1 == null) {
                    countryName1 = "";
                }
                if (countryName2 == null) {
                    countryName2 = "";
                }
                return countryName1.compareToIgnoreCase(countryName2);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                Activity activity = getCurrentActivity();
                BaseActivity baseActivity = (BaseActivity) activity;
                if (AppUtils.isActivityAlive(baseActivity)) {
                    List<Object> items;
                    // A plain List can only come from flat mode.
                    if (result instanceof List) {
                        items = ((List) result);
                        // The "show all" entry is appended at the end only for tech news with a
                        // non-empty list.
                        if (!CollectionUtils.isEmpty(items) && isTechNews()) {
                            items.add(new CategoryHeaderItem(baseActivity.getString(R.string.show_all_categories), (view) -> {
                                onShowAllClicked(view);
                            }));
                        }
                    } else {
                        Pair p = (Pair) result;
                        items = (List) p.first;
                        // Grouped mode hands the adapter the expanded set computed in the
                        // background.
                        adapter.setExpandedCountries((Set<String>) p.second);
                    }
                    adapter.setItems(items);
                    updateSubtitle();
                }
            }

            private void onShowAllClicked(View view) {
                // Switches this fragment to grouped mode for the rest of its life and reloads.
                showAll = true;
                loadSources();
            }
        };
        // Uses execute, so the load runs on AsyncTask's default executor; the flag is read now,
        // not later.
        loadDataTask.execute(new Boolean[]{showAll});
    }

    private boolean isTechNews() {
        return appType == NewsAppType.TECH_NEWS;
    }

    private void checkSourceUrl(final String source) {
        // Each URL is checked at most once per fragment. Storing false before the task starts
        // stops a second load from launching a duplicate check while the first is pending.
        if (!urlCheckResults.containsKey(source)) {
            timber.log.Timber.d("checkSourceUrlIfNecessary() called with url: " + source);
            urlCheckResults.put(source, false);
            appConfigManager.getExecutor().execute(new CallbackAsyncTask() {

                @Override
                protected void onPostExecute(Object o) {
                    onResult((Boolean) o);
                }

                @Override
                protected Object doInBackground() {
                    return check();
                }

                protected Boolean check() {
                    // Offline gives null, which onResult treats as inconclusive.
                    return NetworkUtils.isConnected() ? NetworkUtils.checkUrl(source) : null;
                }

                protected void onResult(Boolean result) {
                    timber.log.Timber.d("url check... " + result + " for : " + source);
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (AppUtils.isActivityAlive(activity)) {
                        if (result == null) {
                            // inconclusive
                            urlCheckResults.remove(source);
                        } else {
                            // Any finished check other than TRUE marks the URL broken.
                            boolean broken = !Boolean.TRUE.equals(result);
                            urlCheckResults.put(source, broken);
                        }
                        // Redraws the whole list so the broken markers update.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private String getCountryName(String category) {
        // Looks up a string resource named after the code: "DE" gives "country_de". Locale.ROOT
        // keeps the lowercasing independent of the device language.
        return AppUtils.getStringByName(getActivity(), "country_" + category.toLowerCase(Locale.ROOT));
    }

    public NewsDataManager getNewsDataManager() {
        return newsDataManager;
    }

    private void updateSubtitle() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            // Counts the enabled sources the adapter holds now; the subtitle shows this count
            // against maxEnabledSources.
            List<SourceInfo> data = adapter.getSourceInfos();
            int activeCount = 0;
            if (!CollectionUtils.isEmpty(data)) {
                for (SourceInfo sInfo : data) {
                    if (sInfo.isEnabled()) activeCount++;
                }
            }
            activity.getToolbar().setSubtitle(activity.getString(R.string.sourceinfo_list_subtitle, activeCount, maxEnabledSources));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadDataTask != null) {
            timber.log.Timber.d("Cancelling the LoadDataTask for MainActivity");
            loadDataTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onSourceInfoEvent(final SourceInfoEvent event) {
        Activity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(() -> handleSourceInfoEvent(event));
        }
    }

    private void handleSourceInfoEvent(SourceInfoEvent event) {
        // Updated items or changed enabled state only need a redraw; saved, removed or refreshed
        // items need a full reload.
        if (event.getType() == SourceInfoEvent.Type.ITEMS_UPDATED || event.getType() == SourceInfoEvent.Type.ENABLED_SOURCES_CHANGED) {
            adapter.notifyDataSetChanged();
            updateSubtitle();
        } else if (event.getType() == SourceInfoEvent.Type.ITEMS_SAVED || event.getType() == SourceInfoEvent.Type.ITEM_REMOVED || event.getType() == SourceInfoEvent.Type.ITEMS_REFRESHED) {
            if (event.getType() == SourceInfoEvent.Type.ITEM_REMOVED) {
                // After a removal, the selection may refer to deleted items, so it is cleared
                // before reloading.
                adapter.getSelectionHelper().clearSelection();
            }
            loadSources();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sourceinfo_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Activity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            MenuItem mi = menu.findItem(R.id.action_delete);
            // Delete is offered only while something is selected.
            mi.setVisible(adapter.getSelectionHelper().hasSelection());
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_delete) {
                Set<SourceInfo> sources = adapter.getSelectionHelper().getSelectedItems();
                if (!CollectionUtils.isEmpty(sources)) {
                    // The selected ids are copied into an array and handed to the dialog in its
                    // arguments under "param_ids".
                    String[] ids = new String[sources.size()];
                    int i = 0;
                    for (SourceInfo si : sources) {
                        ids[i] = si.getId();
                        i++;
                    }
                    Bundle args = new Bundle();
                    args.putStringArray("param_ids", ids);
                    Resources resources = getResources();
                    String title = null;
                    // The dialog has no title; its message includes the number of selected
                    // sources.
                    String message = resources.getString(R.string.dialog_msg_remove_multiple, sources.size());
                    String positiveButtonText = resources.getString(R.string.yes);
                    String negativeButtonText = resources.getString(R.string.no);
                    ConfirmationDialog dialog = ConfirmationDialog.ConfirmationDialogFactory.create(title, message, positiveButtonText, negativeButtonText, args);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    dialog.show(fragmentManager, "delete_confirmation_dialog");
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @com.squareup.otto.Subscribe
    public void onItemSelectionEvent(final ItemSelectionEvent event) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(() -> handleItemSelectionEvent(event));
        }
    }

    private void handleItemSelectionEvent(ItemSelectionEvent event) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            ItemSelectionHelper helper = event.getHelper();
            if (event.getType() == ItemSelectionEvent.Type.SELECTION_SET_CHANGED) {
                int selectedItems = helper.getSelectedCount();
                // In selection mode the title shows the count and a close icon replaces the home
                // indicator; the subtitle is dropped.
                if (selectedItems > 0) {
                    ActionBar actionBar = activity.getSupportActionBar();
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
                    actionBar.setTitle(selectedItems + "");
                    actionBar.setSubtitle(null);
                } else {
                    resetActionBar();
                }
            } else if (event.getType() == ItemSelectionEvent.Type.SELECTION_CLEARED) {
                resetActionBar();
            }
            // Invalidating the menu makes onPrepareOptionsMenu run again to update the delete
            // action's visibility.
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Restores the normal toolbar: default home indicator, the possibly category-prefixed title
     * and the active-count subtitle.
     */
    private void resetActionBar() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setHomeAsUpIndicator(null);
            String title = activity.getString(R.string.sourceinfo_list_title);
            if (category != null) {
                title = category + ": " + title;
            }
            actionBar.setTitle(title);
            updateSubtitle();
        }
    }

    /**
     * Allows exit when the activity is already gone, or when the adapter reports it is within its
     * limit.
     */
    public boolean canExit() {
        Activity activity = getActivity();
        return !AppUtils.isActivityAlive(activity) || adapter.isWithinLimit();
    }

    @SuppressLint("StaticFieldLeak")
    public void removeSources(final String[] ids) {
        final ActivityAsyncTask task = new ActivityAsyncTask(this) {
            @Override
            protected Object doInBackground(Object[] params) {
                // The single ids array travels as the only element of a String[][] so it fits
                // AsyncTask's varargs; the returned true is not used.
                return removeSourcesInBackground((String[][]) params);
            }

            protected Boolean removeSourcesInBackground(String[]... params) {
                newsDataManager.deleteSources(params[0]);
                return true;
            }
        };
        task.execute(new String[][]{ids});
    }

    public boolean isSourceFiltered(SourceInfo sourceInfo) {
        // Only a filterable repository can report a source as filtered; any other manager gives
        // false.
        return (newsDataManager instanceof FilterableSourceInfoRepository) && ((FilterableSourceInfoRepository) newsDataManager).isFiltered(sourceInfo.getUrl());
    }

    public boolean isUrlBroken(SourceInfo sourceInfo) {
        Boolean result = urlCheckResults.get(sourceInfo.getUrl());
        // True only after a finished check found the URL broken; pending, inconclusive or
        // unchecked URLs give false.
        return Boolean.TRUE.equals(result);
    }
}
