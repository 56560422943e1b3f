package com.pelvino.android.commons.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvino.android.commons.R;
import com.pelvino.android.commons.ui.helper.DrawerHelper;

/**
 * A screen with a navigation drawer (a DrawerLayout holding a NavigationView). The drawer is built
 * by the {@link DrawerHelper} from {@link #createDrawerHelper()}, which is also the screen's
 * navigator. Taps on drawer items reach {@link #onNavigationItemSelected(MenuItem)}.
 */
public abstract class BaseNavigationActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerHelper drawerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerHelper = createDrawerHelper();
        drawerHelper.setup((DrawerLayout) findViewById(getDrawerLayoutId()),
                (NavigationView) findViewById(getNavigationViewId()), getToolbar());
        prepareDrawerMenu();
    }

    protected abstract DrawerHelper createDrawerHelper();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        drawerHelper.syncState();
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Item titles and icons may depend on state that changed while this screen was away.
        prepareDrawerMenu();
    }

    /**
     * Passes every drawer item to {@link #prepareMenuItem(MenuItem)} and checks the item of this
     * screen (or, for a screen without one, the item last tapped).
     */
    protected void prepareDrawerMenu() {
        NavigationView navigationView = getNavigationView();
        if (navigationView == null) {
            return;
        }
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            prepareMenuItem(item);
            if (item.hasSubMenu()) {
                Menu subMenu = item.getSubMenu();
                for (int j = 0; j < subMenu.size(); j++) {
                    prepareMenuItem(subMenu.getItem(j));
                }
            }
        }
        int itemId = getDrawerItemId() != 0 ? getDrawerItemId() : DrawerHelper.getLastSelectedItemId();
        MenuItem selected = itemId != 0 ? menu.findItem(itemId) : null;
        if (selected != null) {
            selected.setCheckable(true);
            selected.setChecked(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerHelper.onConfigurationChanged(newConfig);
    }

    protected int getNavigationViewId() {
        return R.id.navigation_view;
    }

    public int getDrawerLayoutId() {
        return R.id.drawer_layout;
    }

    /**
     * The drawer item of this screen, shown checked; 0 for none.
     */
    protected int getDrawerItemId() {
        return 0;
    }

    /**
     * False locks the drawer closed and hides its indicator.
     */
    public boolean isDrawerEnabled() {
        return true;
    }

    /**
     * True keeps the drawer closed: no swipe and no drawer indicator. By default only top-level
     * screens open their drawer.
     */
    public boolean isDrawerLocked() {
        return !isTopLevel();
    }

    /**
     * A top-level screen is a main destination of the app.
     */
    protected boolean isTopLevel() {
        return false;
    }

    /**
     * The screen the app starts on.
     */
    protected boolean isHomeActivity() {
        return false;
    }

    /**
     * Whether the toolbar shows the drawer indicator instead of the up arrow.
     */
    public boolean shouldShowDrawerIndicator() {
        return isDrawerEnabled() && !isDrawerLocked() && (isHomeActivity() || !isBackNavigationEnabled());
    }

    /**
     * Called for every drawer menu item (also those of sub menus) when the menu is prepared.
     */
    protected void prepareMenuItem(MenuItem menuItem) {
    }

    /**
     * Default drawer handling: closes the drawer. Subclasses route the items.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        closeDrawer();
        return false;
    }

    public NavigationView getNavigationView() {
        return drawerHelper.getNavigationView();
    }

    public void closeDrawer() {
        drawerHelper.closeDrawer();
    }

    @Override
    public Object getNavigator() {
        return drawerHelper;
    }

    /**
     * Starts a screen without the window animation, as drawer destinations do.
     */
    public void startActivityWithoutTransition(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        if (drawerHelper != null && drawerHelper.isDrawerOpen()) {
            drawerHelper.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
