/*
 * Base activity for the news reader's drawer screens. It builds the drawer helper, decorates the
 * navigation header, sets each drawer item's visibility, title and icon tint from the app config,
 * and routes drawer selections to other screens. createDrawerHelper treats the drawer as an
 * article-list drawer only for MainActivity, ReadLaterListActivity and SearchArticlesActivity.
 * prepareMenuItem and onNavigationItemSelected both first check that the activity is still alive.
 * Most navigation goes through startActivityWithoutTransition, so screen switches have no
 * animation. The app config manager is fetched from the Dagger component each time it is needed
 * rather than kept in a field.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import timber.log.Timber;

import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.AppConfig;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.ui.drawer.ArticleNavigator;
import com.pelvino.android.apps.newsreader.thumbnail.CenteredImageSpan;
import com.pelvino.android.apps.newsreader.thumbnail.FavoriteIcons;
import com.pelvino.android.commons.ui.activity.BaseNavigationActivity;
import com.pelvino.android.commons.ui.activity.WebActivity;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.ui.helper.DrawerHelper;
import com.pelvino.android.commons.ui.util.MenuItemUtils;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.CollectionUtils;
import com.pelvino.android.commons.util.TextFormatUtils;
import com.pelvino.android.resources.R;

import java.util.Locale;

/**
 * Subclasses supply their layout and drawer item ids; the navigation view id and drawer layout id
 * are fixed here for all of them.
 */
public abstract class NewsAppNavigationActivity extends BaseNavigationActivity {

    @Override
    protected final DrawerHelper createDrawerHelper() {
        ArticleNavigator navigator = new ArticleNavigator(this);
        // Any subclass other than these three gets a navigator with article-screen mode turned
        // off.
        final boolean isArticleList = this instanceof MainActivity || this instanceof ReadLaterListActivity || this instanceof SearchArticlesActivity;
        navigator.setArticleScreen(isArticleList);
        final AppConfigManager appConfigManager = DaggerHelper.getNewsAppComponent(this).getAppConfigControl();
        // The disabled state is read once, when the helper is created.
        navigator.setDisabled(appConfigManager.isDisabled());
        return navigator;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final NavigationView navigationView = getNavigationView();
        // A null tint list keeps the view from tinting every icon with one color, so the per-item
        // tints set in prepareMenuItem stay visible.
        navigationView.setItemIconTintList(null);
        final View headerView = navigationView.getHeaderView(0);
        // Only header index 0 is used; if there is none, the edit icon, the logo and header clicks
        // are all skipped.
        if (headerView != null) {
            final TextView countryText = (TextView) headerView.findViewById(R.id.country_text);
            // The arguments go left, top, right, bottom, so the gray-tinted edit icon sits at the
            // right end of the country label.
            countryText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    Colorizer.tint(getResources().getDrawable(R.drawable.ic_edit_white_24dp),
                            getResources().getColor(R.color.commons_gray_3)), null);

            final AppConfigManager appConfigControl = DaggerHelper.getNewsAppComponent(this).getAppConfigControl();
            // The logo container is filled from the current config; the splash screen calls the
            // same method with true as the last argument.
            FavoriteIcons.bindLogo(this, headerView.findViewById(R.id.logo_container), appConfigControl, false);
            headerView.setOnClickListener(this::onHeaderClicked);
        }
    }

    private void onHeaderClicked(final View view) {
        // Clicks that arrive after the activity is finishing or destroyed do nothing.
        if (AppUtils.isActivityAlive(this)) {
            final NewsAppType newsAppType = NewsAppType.getCurrent(this);
            // Only N_COUNTRY_READER and TECH_NEWS open settings with the
            // ACTION_OPEN_CHANGE_COUNTRY extra set; every other app type opens the store listing
            // instead.
            if (NewsAppType.N_COUNTRY_READER.equals(newsAppType) || NewsAppType.TECH_NEWS.equals(newsAppType)) {
                final Intent intent = new Intent(this, NewsReaderSettingsActivity.class);
                intent.putExtra("ACTION_OPEN_CHANGE_COUNTRY", true);
                startActivity(intent);

            } else {
                // Both the store intent and its launch use the application context rather than
                // this activity.
                AppUtils.startSafely(getApplicationContext(), AppUtils.getStoreIntent(getApplicationContext()));
            }
        }
    }

    @Override
    protected void prepareMenuItem(final MenuItem menuItem) {
        if (AppUtils.isActivityAlive(this)) {
            final AppConfig appConfig = DaggerHelper.getNewsAppComponent(this).getAppConfigControl().getAppConfig();
            final Resources resources = getResources();
            int tintColor = -1;
            if (menuItem.getItemId() == R.id.drawer_sources) {
                // The sources item is shown only when the feeds management boolean resource is
                // true.
                final boolean isFeedsManagementEnabled = resources.getBoolean(R.bool.nwsr_feature_feedsmanagement);
                menuItem.setVisible(isFeedsManagementEnabled);
                if (isFeedsManagementEnabled) {
                    CharSequence title = getString(R.string.sourceinfo_list_title);
                    if (DaggerHelper.getNewsAppComponent(this).getSourceInfoControl().hasNewSources()) {
                        // Two spaces are appended and the icon span covers only the last one,
                        // leaving a gap after the title; a 7-character title becomes 9 characters
                        // and the span covers index 8 to 9.
                        final SpannableString newIconText = new SpannableString(title + "  ");
                        final Drawable drawable = Colorizer.tint(resources.getDrawable(R.drawable.ic_new_releases_white_24dp), resources.getColor(R.color.commons_red_0));
                        // Bounds are set to the drawable's intrinsic size before it is wrapped in
                        // the span.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        final CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
                        newIconText.setSpan(imageSpan, newIconText.length() - 1, newIconText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        title = newIconText;
                    }
                    menuItem.setTitle(title);
                }
                // The sources item always gets the standard navigation color, even when it is
                // hidden.
                tintColor = resources.getColor(R.color.navigation_item_color);

            } else if (MenuItemUtils.isConditionalItem(menuItem.getItemId())) {
                if (MenuItemUtils.isConditionMet(this, menuItem, MenuItemUtils.getCondition(menuItem.getItemId()))) {
                    menuItem.setVisible(true);
                } else {
                    menuItem.setVisible(false);
                }

            } else {
                tintColor = resources.getColor(R.color.navigation_item_color);
                // In overrider mode, ordinary items take the config's primary color; if parseColor
                // returns -1, they fall back to the navigation color.
                if (appConfig != null && appConfig.isOverrider()) {
                    DaggerHelper.getAppComponent(this).getColorizer();
                    tintColor = Colorizer.parseColor(appConfig.getPrimaryColor());
                    if (tintColor == -1) {
                        tintColor = resources.getColor(R.color.navigation_item_color);
                    }
                }
            }

            // This runs after the branches above, so items in the overrider group always end up
            // red and are visible only for an overrider config; with no config loaded it is
            // skipped.
            if (appConfig != null && menuItem.getGroupId() == R.id.menu_appconfig_overrider) {
                tintColor = resources.getColor(R.color.commons_red_0);
                menuItem.setVisible(appConfig.isOverrider());
            }

            // A color of -1 means no branch chose a tint.
            if (tintColor != -1) {
                tintMenuIcon(menuItem, tintColor);
            }
        }
        super.prepareMenuItem(menuItem);
    }

    /**
     * Runs the item's icon through Colorizer.tint with the given color; items without an icon are
     * skipped.
     */
    protected void tintMenuIcon(final MenuItem item, final int color) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon = Colorizer.tint(icon, color);
        }
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        if (AppUtils.isActivityAlive(this)) {
            final int itemId = item.getItemId();
            if (itemId == R.id.drawer_home) {
                goHome();

            } else if (itemId == R.id.drawer_search) {
                startActivityWithoutTransition(new Intent(this, SearchArticlesActivity.class));

            } else if (itemId == R.id.drawer_read_later) {
                startActivityWithoutTransition(new Intent(this, ReadLaterListActivity.class));

            } else if (itemId == R.id.drawer_sources) {
                startActivityWithoutTransition(new Intent(this, SourceInfoListActivity.class));

            } else if (itemId == R.id.drawer_settings) {
                startActivityWithoutTransition(new Intent(this, NewsReaderSettingsActivity.class));

            } else if (itemId == R.id.drawer_about) {
                startActivityWithoutTransition(new Intent(this, AboutActivity.class));

            } else if (itemId == R.id.drawer_appconfig) {
                startActivityWithoutTransition(new Intent(this, EditAppConfigSourceActivity.class));
                // This screen is finished right after the editor starts, and the method returns
                // before closeDrawer.
                finish();
                return true;

            } else if (itemId == R.id.drawer_test_notications) {
                // Test notifications can only be sent from MainActivity; on any other screen this
                // item just closes the drawer.
                if (this instanceof MainActivity) {
                    Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
                    ((MainActivity) this).sendTestNotifications();
                }

            } else if (itemId == R.id.drawer_request_app) {
                // Builds a prefilled email with a message line followed by one "label: value" line
                // per config field. Only the first source's URL is reported, and an empty source
                // list falls to the dash default.
                final Intent intent = AppUtils.createEmailIntent();
                final AppConfigManager configControl = DaggerHelper.getNewsAppComponent(this).getAppConfigControl();
                final AppConfig appConfig = configControl.getAppConfig();
                final String appName = appConfig.getAppName();
                // The item shows only with a loaded config. Missing fields print as "-".
                final StringBuffer textBuilder = new StringBuffer()
                        .append(getString(R.string.appconfig_request_app_message)).append("\n")
                        .append("\n\n").append(getString(R.string.appconfig_title)).append(":")
                        .append("\n\n").append(getString(R.string.appconfig_app_name)).append(": ").append(TextFormatUtils.orDefault(appName, "-")).append("\n")
                        .append(getString(R.string.appconfig_feedback_email)).append(": ").append(TextFormatUtils.orDefault(appConfig.getFeedbackEmail(), "-")).append("\n")
                        .append(getString(R.string.appconfig_website)).append(": ").append(TextFormatUtils.orDefault(appConfig.getWebsiteUrl(), "-")).append("\n")
                        .append("RSS URL").append(": ").append(TextFormatUtils.orDefault(CollectionUtils.isEmpty(appConfig.getSources()) ? null : appConfig.getSources().get(0).getUrl(), "-")).append("\n")
                        .append(getString(R.string.appconfig_color)).append(": ").append(TextFormatUtils.orDefault(appConfig.getPrimaryColor(), "-")).append("\n")
                        .append(getString(R.string.appconfig_facebook_info)).append(": ").append(TextFormatUtils.orDefault(appConfig.getFacebookPageId(), "-")).append("\n")
                        .append(getString(R.string.appconfig_twitter_info)).append(": ").append(TextFormatUtils.orDefault(appConfig.getTwitterPageId(), "-")).append("\n")
                        .append(getString(R.string.appconfig_gplus_info)).append(": ").append(TextFormatUtils.orDefault(appConfig.getGplusPageId(), "-")).append("\n")
                        .append(getString(R.string.appconfig_admob_publisher_id)).append(": ").append(TextFormatUtils.orDefault(appConfig.getAdmobPublisherId(), "-")).append("\n")
                        .append(getString(R.string.appconfig_admob_interstitial_id)).append(": ").append(TextFormatUtils.orDefault(appConfig.getAdmobInterstitialId(), "-")).append("\n");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"newsapp@newsapp.example"});
                // The subject formats the app name into its string resource.
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appconfig_request_app_subject, appName));
                intent.putExtra(Intent.EXTRA_TEXT, textBuilder.toString());
                startActivity(intent);

            } else if (itemId == R.id.drawer_pricing) {
                final Locale locale = Locale.getDefault();
                String url = "https://newsapp.example/newsreader/#pricing";
                // Only the language code "pt" selects the Portuguese pricing page, so pt_BR and
                // pt_PT both get it; any other or empty language keeps the default page.
                if (locale != null && !TextUtils.isEmpty(locale.getLanguage()) && locale.getLanguage().toLowerCase().equals("pt")) {
                    url = "https://newsapp.example/newsreader/?lang=pt#pricing";
                }
                // The page opens in the in-app WebActivity with the EXTRA_SCREENSHOT_NO_ADS flag
                // set.
                final Intent intent = new Intent(this, WebActivity.class)
                        .setData(Uri.parse(url))
                        .putExtra("EXTRA_SCREENSHOT_NO_ADS", true);
                startActivity(intent);
            }
        }
        // Reached for every selection except the app config editor.
        closeDrawer();
        return false;
    }

    @Override
    protected int getNavigationViewId() {
        return R.id.navigation_view;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the front and removes
     * the screens stacked above it.
     */
    public void goHome() {
        Timber.d("goHome() called");
        startActivityWithoutTransition(createHomeIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * goHome adds CLEAR_TOP to whatever intent this returns, so a subclass that overrides it keeps
     * that behavior.
     */
    protected Intent createHomeIntent() {
        return new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    @Override
    public void startActivityWithoutTransition(final Intent intent) {
        startActivity(intent);
        // Passing 0 for both the enter and exit animations suppresses the transition; the call has
        // to follow startActivity directly to apply to it.
        overridePendingTransition(0, 0);
    }

    @Override
    @Deprecated
    public int getDrawerLayoutId() {
        return R.id.drawer_layout;
    }
}
