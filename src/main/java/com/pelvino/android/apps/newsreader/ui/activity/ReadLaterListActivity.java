/*
 * Read-later screen shown inside the navigation drawer. It gives the base activity its layout and
 * the drawer item to mark, and its options menu sends search and settings taps to their own
 * activities.
 */
package com.pelvino.android.apps.newsreader.ui.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvino.android.app.R;
import com.pelvino.android.commons.util.AppUtils;

public class ReadLaterListActivity extends NewsAppNavigationActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_readlater_list;
    }

    @Override
    protected int getDrawerItemId() {
        return R.id.drawer_read_later;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_list, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {

        // A tap that arrives after the activity is no longer alive starts nothing and falls
        // through to the base handler.
        if (AppUtils.isActivityAlive(this)) {
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_search) {
                startActivity(new Intent(this, SearchArticlesActivity.class));
                return true;
            } else if (id == R.id.action_settings) {
                startActivity(new Intent(this, NewsReaderSettingsActivity.class));
                return true;
            }
        }

        // Any other item, including ones added by the base menu, is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both overrides return false: no up-arrow back navigation, and the drawer can still be
     * opened.
     */
    @Override
    public boolean isBackNavigationEnabled() {
        return false;
    }

    @Override
    public boolean isDrawerLocked() {
        return false;
    }
}
