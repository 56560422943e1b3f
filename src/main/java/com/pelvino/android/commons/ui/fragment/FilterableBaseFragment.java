/*
 * Base for fragments that filter their content from an inline search box. It adds the search
 * action to the options menu, passes every text change to the subclass's onQueryChanged and
 * collapses the search action again on each resume.
 */
package com.pelvino.android.commons.ui.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelvino.android.commons.R;
import com.pelvino.android.commons.util.AppUtils;

public abstract class FilterableBaseFragment extends BaseFragment {

    private MenuItem searchMenuItem;

    protected FilterableBaseFragment(int layoutId) {
        super(layoutId);

        // Without this flag, onCreateOptionsMenu is never called and no search item is added.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setup search menu e.g. for search interface in ActionBar
        setupSearchMenu(menu, inflater);

        super.onCreateOptionsMenu(menu, inflater);
    }


    protected void setupSearchMenu(Menu menu, MenuInflater inflater) {
        final FragmentActivity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {

            // Inflate the options menu from XML
            inflater.inflate(R.menu.menu_search_inline, menu);

            // Get the SearchView and set the searchable configuration
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            // Kept so that onResume can collapse it. It stays null until the menu is built, which
            // is why onResume checks for null.
            searchMenuItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit handling to the SearchView's default
                    // behaviour, using the searchable info set above.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    timber.log.Timber.d("onQueryTextChange: " + newText);
                    onQueryChanged(newText);
                    // Filtering runs on every text change, and returning true marks the change as
                    // handled.
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // collapse search
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
    }

    protected abstract void onQueryChanged(String newText);

}
