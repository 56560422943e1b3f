/*
 * Searches stored articles as the user types in the toolbar's search field and shows the matches
 * in a list. Each text change removes any pending search. Once the text is three or more
 * characters long, a search is posted to run 500 ms later, so a later edit removes it before it
 * runs. A search first cancels the previous background task. It then runs the repository query on
 * the control's pool executor and, back on the UI side, updates the adapter and the two
 * empty-state views, logs a "Search" event and records the query on a new thread. The search input
 * and the empty views belong to the activity's layout and are looked up in onActivityCreated, so
 * that must run before any search.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.crashlytics.android.answers.CustomEvent;
import com.pelvino.android.res.R;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.model.Article;
import com.pelvino.android.apps.newsreader.refresh.ArticleRepository;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;
import com.pelvino.android.apps.newsreader.ui.adapter.ArticleAdapter;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.fragment.BaseFragment;
import com.pelvino.android.commons.ui.util.ActivityAsyncTask;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.CollectionUtils;
import com.pelvino.android.commons.util.EventBus;
import com.pelvino.android.commons.util.TextFormatUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SearchArticlesFragment extends BaseFragment {

    @Inject
    ArticleRepository articleRepository;

    @Inject
    NewsReaderControl newsReaderControl;

    private ArticleAdapter adapter;

    private View emptyView;

    private View searchInitialEmptyView;

    /**
     * The search currently in flight, kept so a newer search or the view's destruction can cancel
     * it.
     */
    private AsyncTask<Void, Void, List<Article>> loadDataTask;
    private AutoCompleteTextView searchInput;
    /**
     * Set by onUserTyping on every text change and cleared by scheduleSearch; searchRunnable skips
     * the search while it is set.
     */
    private boolean textChanging = false;
    /**
     * Bound to the thread that constructs the fragment, so searchRunnable runs there when its
     * delay expires.
     */
    private Handler handler = new Handler();
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isTyping()) {
                // Reads the text at run time, not at posting time, so the search uses whatever the
                // field holds after the 500 ms delay.
                String text = searchInput.getText().toString();
                performSearch(text);
            }
        }
    };
    private boolean searching = false;

    public SearchArticlesFragment() {
        super(R.layout.commons_recyclerview);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DaggerHelper.inject(this);

        // Initialize recycler view
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        FragmentActivity activity = getActivity();
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        // The last flag tells the adapter whether a grid is in use, which follows the manager
        // returned by the overridable createLayoutManager.
        adapter = new ArticleAdapter(getActivity(), true, layoutManager instanceof GridLayoutManager);
        recyclerView.setAdapter(adapter);

        // The search field is part of the activity's toolbar, not this fragment's layout, so it is
        // looked up through the activity.
        searchInput = (AutoCompleteTextView) activity.findViewById(R.id.toolbar_search_input);
        searchInput.setHint(R.string.search_hint);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String query = searchInput.getText().toString();
                // The keyboard action needs more than three characters, while typing schedules a
                // search from three: with "abc", typing posts a delayed search but the action
                // returns false and is left to default handling.
                if (query.length() > 3) {
                    performSearch(query);
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged fires before afterTextChanged, so the old pending search is
                // removed and the flag set before afterTextChanged may clear it and post a new
                // one.
                onUserTyping();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    int length = s.length();
                    if (length > 0) {
                        // The right-hand clear icon appears whenever there is text; the touch
                        // listener below relies on it being present.
                        searchInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_close, 0);
                        if (length >= 3) {
                            scheduleSearch();
                        }
                    } else {
                        // When the text is emptied, earlier results stay listed; the initial empty
                        // view returns only if the list has no items.
                        if (adapter.getItemCount() == 0) {
                            searchInitialEmptyView.setVisibility(View.VISIBLE);
                        }
                        emptyView.setVisibility(View.GONE);
                        searchInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        });
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, the clear icon
                    // set above; it is null when the field is empty.
                    Drawable drawableRight = searchInput.getCompoundDrawables()[2];
                    // A release within the icon's width of the field's right edge counts as a tap
                    // on the clear icon, and returning true consumes the event.
                    if (drawableRight != null && event.getRawX() >= (searchInput.getRight() - drawableRight.getBounds().width())) {
                        // Clearing the text runs the text watcher, which removes any pending
                        // search and hides the clear icon.
                        searchInput.setText("");
                        return true;
                    }
                }
                return false;
            }
        });

        // The initial empty view shows until the first results arrive; the "no results" view stays
        // hidden until then.
        searchInitialEmptyView = activity.findViewById(R.id.search_initial_empty);
        searchInitialEmptyView.setVisibility(View.VISIBLE);
        emptyView = activity.findViewById(R.id.activity_empty_view);
        emptyView.setVisibility(View.GONE);

        searching = false;
    }

    /**
     * All three synchronized methods share the fragment's lock, guarding textChanging.
     */
    private synchronized void scheduleSearch() {
        textChanging = false;
        handler.postDelayed(searchRunnable, 500);
    }

    private synchronized void onUserTyping() {
        handler.removeCallbacks(searchRunnable);
        textChanging = true;
    }

    private synchronized boolean isTyping() {
        return textChanging;
    }

    /**
     * Hook for subclasses; a GridLayoutManager here also switches the adapter into grid mode.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and unregistered in onPause, so no bus events are received while
        // paused.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadDataTask != null) {
            timber.log.Timber.d("Cancelling the LoadDataTask");
            // cancel(true) also asks to interrupt the background thread if the query is running.
            loadDataTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_search) {
                activity.onSearchRequested();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    private void performSearch(final String query) {
        // Does nothing once the activity is finishing or gone, so no task is started for a dead
        // screen.
        if (AppUtils.isActivityAlive(getActivity())) {
            if (loadDataTask != null) {
                loadDataTask.cancel(true);
            }
            loadDataTask = new ActivityAsyncTask<Void, Void, List<Article>>(this) {
                @Override
                protected List<Article> doInBackground(Void... params) {
                    return searchInBackground(params);
                }

                @Override
                protected void onPostExecute(List<Article> articles) {
                    showResults(articles);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The "no results" text is prepared before the query runs, so it is already
                    // correct if the results come back empty.
                    TextView textView = (TextView) emptyView.findViewById(R.id.empty_view_text);
                    CharSequence text = getString(R.string.no_results_for_x, query);
                    textView.setText(TextFormatUtils.highlight(text, query));
                }

                protected List<Article> searchInBackground(Void... params) {
                    return articleRepository.searchArticles(query);
                }

                protected void showResults(List<Article> results) {
                    // onPostExecute delegates here, so the base class's post-execute handling
                    // still runs first.
                    super.onPostExecute(results);
                    // Cast to BaseActivity because the analytics client comes from getAnswers.
                    BaseActivity baseActivity = (BaseActivity) getCurrentActivity();
                    if (AppUtils.isActivityAlive(baseActivity)) {
                        searchInitialEmptyView.setVisibility(View.GONE);
                        // The "no results" view shows for a null or empty result and is hidden
                        // otherwise.
                        emptyView.setVisibility(CollectionUtils.isEmpty(results) ? View.VISIBLE : View.GONE);
                        adapter.setItems(new ArrayList<Object>(results));
                        adapter.setSearchQuery(query);
                        CustomEvent customEvent = new CustomEvent("Search");
                        customEvent
                                .putCustomAttribute("result_size", results != null ? results.size() : 0);
                        baseActivity.getAnswers().logCustom(customEvent);
                        // Recording the query is done off the UI thread, after the results are
                        // shown, and its outcome is not awaited.
                        new Thread() {
                            @Override
                            public void run() {
                                articleRepository.recordSearch(query);
                            }
                        }.start();
                    }
                }
            };
            // Runs on the control's pool executor instead of AsyncTask's default serial executor.
            loadDataTask.executeOnExecutor(newsReaderControl.getPoolExecutor());
        }
    }
}
