/*
 * The home screen: a swipeable pager of article lists with one page per selected news source, plus
 * a leading "latest news" page when more than one source is selected. onCreate injects
 * dependencies, works out the base action bar title from the app type and settings, and attaches a
 * page listener that recolors the bar and tabs for the chosen source. onContentReady then handles
 * the launch intent and loads the sources. Loading runs on the coordinator's pool executor and
 * rebuilds the adapter, reselecting the remembered source. Source events from the event bus
 * trigger a reload, and when settings report the app disabled, an error panel with contact options
 * is shown instead.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.CustomEvent;
import com.pelvino.android.resources.R;
import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.event.SourceInfoEvent;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.AppConfig;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.model.SourceInfo;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.refresh.NewsDataManager;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;
import com.pelvino.android.apps.newsreader.ui.drawer.ArticleNavigator;
import com.pelvino.android.apps.newsreader.ui.fragment.ArticlesFragment;
import com.pelvino.android.commons.ui.dialog.CustomMessageDialog;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.ui.util.ActivityAsyncTask;
import com.pelvino.android.commons.ui.util.SocialApp;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.CollectionUtils;
import com.pelvino.android.commons.util.EventBus;
import com.pelvino.android.commons.util.SocialIntents;
import com.pelvino.android.commons.util.TextFormatUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class MainActivity extends NewsAppNavigationActivity {
    /**
     * Set by DaggerHelper.inject at the start of onCreate, together with the two fields below;
     * onCreate already reads appSettings.
     */
    NewsDataManager sourceRepository;
    NewsReaderControl appCoordinator;
    AppConfigManager appSettings;
    private ViewPager pager;
    private TabLayout tabLayout;
    private View errorView;
    /**
     * Id of the source on the current page, or null on the "latest news" page; a reload uses it to
     * return to the same source.
     */
    private String selectedSourceId;
    /**
     * Only the latest load task is kept, because each refreshSources call overwrites it; onDestroy
     * cancels that one.
     */
    private AsyncTask<Void, Void, List<SourceInfo>> loadDataTask;
    /**
     * Base title set in onCreate; it is the bar title on the "latest news" page and the subtitle
     * under a source's name.
     */
    private String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isTopLevel() {
        return true;
    }

    @Override
    protected boolean isHomeActivity() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first so appSettings is set before the title logic below reads it.
        DaggerHelper.inject(this);
        super.onCreate(savedInstanceState);

        Colorizer colorizer = DaggerHelper.getAppComponent(this).getColorizer();

        title = getString(R.string.app_name);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Country readers use the configured category as a country code, e.g. "IT" looks up
            // the string resource named "country_it" and formats it into newsapp_title; with no
            // category, the app name is formatted in. Demo builds whose config is an overrider use
            // the config's app name. Every other case keeps app_name.
            NewsAppType type = NewsAppType.getCurrent(this);
            if (NewsAppType.N_COUNTRY_READER == type) {
                final String categoryCode = appSettings.getCategory();
                if (!TextUtils.isEmpty(categoryCode)) {
                    final String countryName = AppUtils.getStringByName(getApplicationContext(), "country_" + categoryCode.toLowerCase(Locale.ROOT));
                    title = getString(R.string.newsapp_title, countryName);
                } else {
                    title = getString(R.string.newsapp_title, getString(R.string.app_name));
                }
            } else if (NewsAppType.DEMO == type) {
                AppConfig appConfig = appSettings.getAppConfig();
                if (appConfig != null && appConfig.isOverrider()) {
                    title = appConfig.getAppName();
                }
            }
        }

        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        errorView = findViewById(R.id.error_view);
        pager = (ViewPager) findViewById(R.id.pager);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        // Initial colors: tabs get a darkened primary color and the indicator gets the plain
        // primary color, the same scheme the page listener applies per source.
        tabLayout.setBackgroundColor(Colorizer.darken(colorizer.getPrimaryColor()));
        tabLayout.setSelectedTabIndicatorColor(colorizer.getPrimaryColor());

        // Extending TabLayoutOnPageChangeListener keeps the selected tab in step with swipes
        // through super.onPageSelected; the override adds title and color changes.
        TabLayout.TabLayoutOnPageChangeListener listener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Entries are either SourceInfo objects or the "latest news" label string, as
                // built in refreshSources.
                Object entry = ((SourcePagerAdapter) pager.getAdapter()).getEntry(position);

                SourceInfo sourceInfo = null;
                Integer color = null;
                if (entry instanceof SourceInfo) {
                    sourceInfo = (SourceInfo) entry;
                    selectedSourceId = sourceInfo.getId();

                    if (!TextUtils.isEmpty(sourceInfo.getColor())) {
                        color = Colorizer.parseColor(sourceInfo.getColor());
                    }
                } else {
                    selectedSourceId = null;
                }
                // Fallback when the page is not a source or the source has no color string.
                if (color == null) {
                    color = getResources().getColor(R.color.commons_primary_color);
                }
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    // On a source page the bar shows the source name over the base title; on the
                    // "latest news" page it shows the base title with no subtitle.
                    String title = sourceInfo == null ? MainActivity.this.title : sourceInfo.getName();
                    String subtitle = sourceInfo != null ? MainActivity.this.title : null;
                    actionBar.setTitle(title);
                    actionBar.setSubtitle(subtitle);
                    // Recoloring runs only when an action bar exists, like the title change.
                    Colorizer.applyColor(MainActivity.this, color, true);
                    tabLayout.setBackgroundColor(Colorizer.darken(color));
                    tabLayout.setSelectedTabIndicatorColor(color);
                }
            }
        };

        pager.addOnPageChangeListener(listener);
        // Paired with the unregister call in onDestroy.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // The intent is handled before the sources load, so a pending deep link or article opens
        // right away.
        handleIntent(getIntent());
        refreshSources();
    }

    @com.squareup.otto.Subscribe
    public void onSourceInfoEvent(SourceInfoEvent event) {
        Timber.d("onSourceInfoEvent() called with: " + event);
        // The event may arrive off the main thread, and refreshSources touches views, so handling
        // is posted to the UI thread and skipped once the activity is finishing.
        if (AppUtils.isActivityAlive(this)) {
            runOnUiThread(() -> handleSourceInfoEvent(event));
        }
    }

    private void handleSourceInfoEvent(SourceInfoEvent event) {
        // Only these four event types change what the pager shows; any other type is ignored.
        if (event.getType() == SourceInfoEvent.Type.ENABLED_SOURCES_CHANGED ||
                event.getType() == SourceInfoEvent.Type.ITEMS_SAVED ||
                event.getType() == SourceInfoEvent.Type.COLOR_CHANGED ||
                event.getType() == SourceInfoEvent.Type.ITEM_REMOVED) {
            refreshSources();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadDataTask != null) {
            Timber.d("Cancelling the LoadDataTask for MainActivity");
            // cancel(true) may interrupt the background load; showSourceInfos still checks that
            // the activity is alive before touching views.
            loadDataTask.cancel(true);
        }
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume() called");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the activity is no longer alive, the item falls through to the superclass.
        if (AppUtils.isActivityAlive(this)) {
            final int id = item.getItemId();
            if (id == R.id.action_search) {
                Intent intent = new Intent(this, SearchArticlesActivity.class);
                startActivity(intent);
                return true;
            } else if (id == R.id.action_settings) {
                openSettings();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a notification for the newest stored articles, so the alert can be seen at once.
     */
    public void sendTestNotifications() {
        final List<Article> articles = DaggerHelper.getNewsAppComponent(this).getArticlesControl().getArticles();
        // Posts at most the first three stored articles: with 5 stored, subList(0, 3); with 2,
        // subList(0, 2); with none, an empty list.
        DaggerHelper.getNewsAppComponent(this).getNotificationHelper().post(articles.subList(0, Math.min(3, articles.size())));
    }

    /**
     * Shows the one-time introduction to managing the news sources.
     */
    private void startIntro() {
        final Bundle args = new Bundle();
        // Keys the dialog reads from its arguments.
        args.putString("ARG_TITLE", getString(R.string.intro_title));
        args.putString("ARG_MESSAGE", getString(R.string.intro_message));
        args.putString("ARG_OK_BUTTON", getString(android.R.string.ok));
        final CustomMessageDialog dialog = new CustomMessageDialog();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "intro");
    }

    protected void openSettings() {
        Intent intent = new Intent(this, NewsReaderSettingsActivity.class);
        startActivity(intent);
    }

    private void handleIntent(Intent intent) {
        // On first launch only the intro is shown and the extra stays on the intent; it is removed
        // only after the source list has been opened.
        if (intent.getBooleanExtra("param_open_manage_feeds", false)) {
            if (appSettings.isFirstLaunch()) {
                startIntro();
            } else {
                openSourceInfoList(intent.getExtras());
                intent.removeExtra("param_open_manage_feeds");
            }
        }

        AtomicReference<String> pendingDeepLink = appCoordinator.getDeepLink();
        // getAndSet(null) consumes the pending deep link, so a later call does not open it again.
        // A deep link takes precedence over the article extras.
        final String deepLink = pendingDeepLink.getAndSet(null);
        Timber.d("deepLink --> " + deepLink);
        String url = null;

        if (!TextUtils.isEmpty(deepLink)) {
            url = TextFormatUtils.extractUrl(deepLink);
        } else if (intent.getBooleanExtra("param_open_article", false)) {
            url = intent.getStringExtra("param_url");
        }

        // The article extras are stripped and the intent stored again, so handling this intent
        // later does not reopen the same article.
        if (url != null) {
            ArticleNavigator navigator = (ArticleNavigator) getNavigator();
            navigator.openArticle(url);

            intent.removeExtra("param_open_article");
            intent.removeExtra("param_article_id");
            intent.removeExtra("param_url");
            setIntent(intent);
        }
    }

    @Override
    public boolean shouldShowDrawerIndicator() {
        final Intent activityIntent = getIntent();
        final String screenshotDemoValue = activityIntent.getStringExtra("EXTRA_SCREENSHOT_DEMO_ID");
        // A screenshot demo id beginning with "drawer" forces the drawer indicator on.
        if (screenshotDemoValue != null && screenshotDemoValue.startsWith("drawer")) {
            return true;
        }
        return super.shouldShowDrawerIndicator();
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshSources() {
        // Disabled app: the event is logged, and the pager area is overlaid by the error view with
        // the logo (tap opens the website), an optional WhatsApp contact line and a feedback
        // message. No sources are loaded in this branch.
        if (appSettings.isDisabled()) {
            CustomEvent event = new CustomEvent("AppDisabled");
            event.putCustomAttribute("app_id", AppUtils.getAppId(this));
            getAnswers().logCustom(event);

            errorView.setVisibility(View.VISIBLE);

            ImageView imageView = (ImageView) errorView.findViewById(R.id.error_view_image);
            imageView.setColorFilter(ContextCompat.getColor(this, android.R.color.transparent));
            imageView.setImageResource(R.drawable.logo);
            imageView.setOnClickListener(this::onHeaderClicked);

            final String whatsAppId = getResources().getString(R.string.commons_whatsapp_id);
            // The contact line appears only when a WhatsApp id is configured, an intent could be
            // built and the WhatsApp icon was found.
            if (!TextUtils.isEmpty(whatsAppId)) {
                Intent intent = SocialIntents.createIntent(this, whatsAppId, SocialApp.WhatsApp);
                if (intent != null) {
                    Drawable whatsAppIcon = AppUtils.getAppIcon(this, SocialApp.WhatsApp.getPackageName());
                    if (whatsAppIcon != null) {
                        TextView contactInfo = (TextView) errorView.findViewById(R.id.error_view_text_contact_info);
                        contactInfo.setCompoundDrawablesRelativeWithIntrinsicBounds(whatsAppIcon, null, null, null);
                        contactInfo.setText(SocialIntents.getContactLabel(this, whatsAppId, SocialApp.WhatsApp));
                        contactInfo.setOnClickListener(view -> launchIntent(intent, view));
                        contactInfo.setVisibility(View.VISIBLE);
                    }
                }
            }

            TextView textView = (TextView) errorView.findViewById(R.id.error_view_text);
            // Makes the feedback address in the message tappable as an email link; a tap on the
            // rest of the text opens a prefilled email instead.
            textView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);

            final String feedbackEmailAddress = getResources().getString(R.string.commons_feedback_email);
            textView.setText(getString(R.string.error_app_disabled, feedbackEmailAddress));
            textView.setOnClickListener(view -> sendFeedbackEmail(feedbackEmailAddress, view));
        } else {
            errorView.setVisibility(View.GONE);
            // Raw task: doInBackground delegates to loadSourceInfos and onPostExecute casts the
            // result and hands it to showSourceInfos, which then calls the superclass's
            // onPostExecute itself.
            loadDataTask = new ActivityAsyncTask(this) {
                @Override
                protected Object doInBackground(Object[] params) {
                    return loadSourceInfos();
                }

                @Override
                protected void onPostExecute(Object result) {
                    showSourceInfos((List<SourceInfo>) result);
                }

                protected List<SourceInfo> loadSourceInfos(Void... params) {
                    return sourceRepository.getSelectedSources();
                }

                protected void showSourceInfos(List<SourceInfo> sources) {
                    super.onPostExecute(sources);
                    final MainActivity activity = MainActivity.this;
                    if (AppUtils.isActivityAlive(activity)) {
                        Integer pageToShow = null;
                        int counter = 0;

                        // prepare items for the adapter
                        List<Object> items = new ArrayList<>();
                        // Example: sources A, B, C with selectedSourceId equal to B's id give
                        // items ["latest news", A, B, C], and counter starting at 1 puts B at page
                        // 2. A single source gets no "latest news" entry and sits at page 0. Null
                        // or empty sources give no items.
                        if (!CollectionUtils.isEmpty(sources)) {
                            // add all
                            if (sources.size() > 1) {
                                items.add(getString(R.string.latest_news));
                                counter++;
                            }

                            // add the sources
                            for (SourceInfo source : sources) {
                                items.add(source);
                                if (selectedSourceId != null && selectedSourceId.equals(source.getId())) {
                                    pageToShow = counter;
                                }
                                counter++;
                            }
                        }

                        // show pager
                        SourcePagerAdapter adapter = new SourcePagerAdapter(activity);
                        // A fresh adapter is created on every reload and filled after it is
                        // attached to the pager.
                        pager.setAdapter(adapter);

                        // put source infos
                        adapter.setItems(items);

                        // show last selected page
                        if (pageToShow != null) {
                            // If the remembered source is no longer selected, no page is set.
                            pager.setCurrentItem(pageToShow);
                        }

                        // show tabs
                        if (adapter.getCount() > 1) {
                            tabLayout.setupWithViewPager(pager);
                            tabLayout.setVisibility(View.VISIBLE);
                        } else {
                            tabLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }.executeOnExecutor(appCoordinator.getPoolExecutor());
        }
    }

    private void onHeaderClicked(View view) {
        if (AppUtils.isActivityAlive(this)) {
            AppUtils.openUrl(this, getString(R.string.commons_website_url));
        }
    }

    private void launchIntent(Intent intent, View v) {
        startActivity(intent);
    }

    private void sendFeedbackEmail(String mailto, View v) {
        if (AppUtils.isActivityAlive(this)) {
            final String appName = AppUtils.getAppName(this);

            // The blank lines leave room for the user's message above a separator, followed by the
            // app name, version name and version code.
            final StringBuffer sb = new StringBuffer()
                    .append("\n\n\n\n\n\n\n\n")
                    .append("\n")
                    .append("-----------------------------")
                    .append("\n")
                    .append("AppName: " + appName)
                    .append("\n")
                    .append("Version: " + AppUtils.getVersionName(this))
                    .append("\n")
                    .append("BuildNumber: " + AppUtils.getVersionCode(this))
                    .append("\n");

            Intent emailIntent = AppUtils.createEmailIntent();
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + ": Disabled notice");
            emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

            startActivity(emailIntent);
        }
    }

    @Override
    protected int getDrawerItemId() {
        return R.id.drawer_home;
    }

    public void openSourceInfoList(Bundle extraBundle) {
        Intent intent = new Intent(this, SourceInfoListActivity.class);
        if (extraBundle != null) {
            intent.putExtras(extraBundle);
        }
        startActivity(intent);
    }

    public void enableNotifications() {
        // With news alerts off, the user is told so and sent to settings; otherwise the shared
        // static refreshing flag is raised and a background article download starts.
        if (!appCoordinator.isNewsAlertEnabled()) {
            Toast.makeText(this, getResources().getString(R.string.msg_notifications_are_disabled), Toast.LENGTH_SHORT).show();
            openSettings();
        } else {
            NewsReaderControl.refreshing = true;
            appCoordinator.downloadArticlesInBackground(null, false,
                    true);
        }
    }

    @Override
    public boolean isDrawerEnabled() {
        // The drawer is off exactly while the app is disabled, matching the error panel shown by
        // refreshSources.
        return !appSettings.isDisabled();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.d("onNewIntent() called");
        handleIntent(intent);
        setIntent(intent);
    }

    /**
     * Static, so it holds no activity reference. Items are SourceInfo objects or the "latest news"
     * label, and each page is an ArticlesFragment configured from its item.
     */
    private static class SourcePagerAdapter extends FragmentStatePagerAdapter {
        private final List<Object> items = new ArrayList<>();

        public SourcePagerAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int i) {
            Object entry = items.get(i);
            Bundle args = new Bundle();
            Fragment fragment = new ArticlesFragment();

            // A source page passes the source id; the aggregate page instead asks the fragment to
            // display each article's source.
            if (entry instanceof SourceInfo) {
                args.putString("param_source_id", ((SourceInfo) entry).getId());
            } else {
                args.putBoolean("param_display_source", true);
            }

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Object entry = items.get(position);
            // Source pages use the source name; the label entry is shown as its own string value.
            return entry instanceof SourceInfo ? (((SourceInfo) entry).getName()) : String.valueOf(entry);
        }

        public void setItems(List<Object> newItems) {
            items.clear();
            items.addAll(newItems);
            // The list is replaced in place and the pager notified, so getCount and getItem see
            // the new items.
            notifyDataSetChanged();
        }

        /**
         * Used by the page listener to find which source a page shows.
         */
        public Object getEntry(int position) {
            return items.get(position);
        }
    }
}
