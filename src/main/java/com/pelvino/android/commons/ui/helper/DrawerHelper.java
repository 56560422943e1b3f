package com.pelvino.android.commons.ui.helper;

import android.content.res.Configuration;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.pelvino.android.commons.R;
import com.pelvino.android.commons.ui.activity.BaseNavigationActivity;

/**
 * The navigation drawer of a {@link BaseNavigationActivity}: its DrawerLayout, NavigationView and
 * the toolbar toggle. Item taps go to the activity's onNavigationItemSelected.
 */
public class DrawerHelper {

    /**
     * The drawer item last tapped in this run of the app; checked on screens without their own.
     */
    private static int lastSelectedItemId;

    private final BaseNavigationActivity activity;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;

    public DrawerHelper(BaseNavigationActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears the drawer state kept across screens, e.g. when the app starts again.
     */
    public static void reset() {
        lastSelectedItemId = 0;
    }

    public static int getLastSelectedItemId() {
        return lastSelectedItemId;
    }

    /**
     * Wires the drawer views of the activity's layout; either may be null (no drawer).
     */
    public void setup(DrawerLayout drawerLayout, NavigationView navigationView, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;

        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this::onItemSelected);
        }
        if (drawerLayout == null) {
            return;
        }
        if (!activity.isDrawerEnabled()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return;
        }
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.commonsui_drawer_open, R.string.commonsui_drawer_close);
        drawerToggle.setDrawerIndicatorEnabled(activity.shouldShowDrawerIndicator());
        // Without the indicator the toolbar's arrow goes back.
        drawerToggle.setToolbarNavigationClickListener(view -> activity.onBackPressed());
        drawerLayout.addDrawerListener(drawerToggle);
        if (activity.isDrawerLocked()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private boolean onItemSelected(MenuItem item) {
        lastSelectedItemId = item.getItemId();
        return activity.onNavigationItemSelected(item);
    }

    public BaseNavigationActivity getActivity() {
        return activity;
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void syncState() {
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }
}
