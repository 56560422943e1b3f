/*
 * Lets the user pick a country from the codes the app configuration repository supplies, or picks
 * one automatically. onActivityCreated sets up the list and reads the launching intent for a
 * preset or auto-detected country, which it keeps in screenshotCountry. It then starts
 * loadCountries, whose background task fetches the codes; on completion the task either selects
 * the preset country at once or fills the adapter with sorted code/name pairs. The search query
 * filters the adapter, and the done item is shown only while the adapter holds a selection. Every
 * selection path ends in selectCountry, which stores the code, returns RESULT_OK and finishes the
 * activity.
 */
package com.pelvino.android.apps.newsreader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.crashlytics.android.answers.CustomEvent;
import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.ui.adapter.CountryAdapter;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.fragment.FilterableBaseFragment;
import com.pelvino.android.commons.ui.util.ActivityAsyncTask;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.CollectionUtils;
import com.pelvino.android.resources.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class CountryPickerFragment extends FilterableBaseFragment {

    /**
     * The App Configuration repository
     */
    @Inject AppConfigManager repository;

    private CountryAdapter countryAdapter;
    /**
     * Only one load is tracked at a time: loadCountries cancels the previous task before storing a
     * new one, and onDestroyView cancels it.
     */
    private AsyncTask loadTask;
    /**
     * Code to select without user input; null means the list is shown normally. It is compared
     * case-insensitively with each loaded code.
     */
    private String screenshotCountry;
    /**
     * Read once in onActivityCreated. ADMIN changes both the shape of the loaded result and the
     * sort order.
     */
    private NewsAppType appType;

    /**
     * Uses the shared recycler-view layout and asks for options-menu callbacks so the done item
     * can appear.
     */
    public CountryPickerFragment() {
        super(R.layout.commons_recyclerview);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseActivity activity = (BaseActivity) getActivity();
        // Injection must happen before loadCountries, because its background task reads
        // repository.
        DaggerHelper.inject(this);
        appType = NewsAppType.getCurrent(activity);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        countryAdapter = new CountryAdapter(activity);
        recyclerView.setAdapter(countryAdapter);

        // autoselect country in case the app was started just for screenshot creation
        String screenshotCountry = activity.getIntent().getStringExtra("EXTRA_SCREENSHOT_COUNTRY");
        // A non-empty screenshot extra takes precedence; an empty string is treated as absent.
        if (!TextUtils.isEmpty(screenshotCountry)) {
            this.screenshotCountry = screenshotCountry;
        }
        // Auto-detection runs only when no screenshot country was given. It can still leave the
        // field null if neither the SIM nor the network reports a country.
        if (this.screenshotCountry == null) {
            boolean autoPick = activity.getIntent().getBooleanExtra("EXTRA_AUTO_PICK_COUNTRY", false);
            if (autoPick) {
                this.screenshotCountry = detectCountryCode();
            }
        }
        loadCountries();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadCountries() {
        // Cancelling first keeps an earlier load from completing after a newer one has started.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ActivityAsyncTask<Void, Void, Object>(this) {

            @Override
            protected Object doInBackground(Void... voids) {
                return collectCountries(voids);
            }

            // For normal apps the result is the supported-code list itself. For ADMIN it becomes a
            // Pair: the category codes to list, plus the supported codes as a set of preselected
            // entries. onPostExecute tells the two shapes apart with instanceof.
            protected Object collectCountries(Void... voids) {
                Object result = repository.getSupportedCountryCodes();
                if (appType == NewsAppType.ADMIN) {
                    Set<String> selectedCountries = new HashSet<>();
                    List<String> supportedCodes = (List<String>) result;
                    // A null or empty supported list leaves the preselected set empty instead of
                    // failing on addAll.
                    if (!CollectionUtils.isEmpty(supportedCodes)) {
                        selectedCountries.addAll(supportedCodes);
                    }
                    result = new Pair<>(repository.getCategoryCodes(), selectedCountries);
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                BaseActivity activity = (BaseActivity) getActivity();
                // The task may finish after the activity is gone; in that case nothing is touched.
                if (!AppUtils.isActivityAlive(activity)) return;
                Set<String> selectedCountries = new HashSet<>();
                List<String> countryCodes;
                if (o instanceof Pair) {
                    Pair<List<String>, Set<String>> pair = (Pair<List<String>, Set<String>>) o;
                    countryCodes = pair.first;
                    selectedCountries.addAll(pair.second);
                } else {
                    countryCodes = (List<String>) o;
                }
                if (!CollectionUtils.isEmpty(countryCodes)) {
                    List<Pair<String, String>> countries = new ArrayList<>();
                    for (String code : countryCodes) {
                        // equalsIgnoreCase returns false for a null argument, so with no preset
                        // country every code falls through to the list. A match selects that code
                        // and returns before the adapter is filled, so the screen closes without
                        // showing the list.
                        if (code.equalsIgnoreCase(screenshotCountry)) {
                            selectCountry(activity, code);
                            return;
                        }
                        // Display names come from string resources named after the lowercased
                        // code; for example, code "DEU" looks up "country_deu".
                        countries.add(new Pair<>(code, AppUtils.getStringByName(activity.getApplicationContext(), "country_" + code.toLowerCase(Locale.ROOT))));
                    }
                    Collections.sort(countries, (country1, country2) -> compareCountries(selectedCountries, country1, country2));
                    countryAdapter.setSelectedCountries(selectedCountries);
                    countryAdapter.setItems(countries);
                } else {
                    // An empty or missing code list leaves nothing to pick, so the user sees an
                    // error toast and the activity closes.
                    Toast.makeText(activity, R.string.error_oops_something_went_wrong, Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }

            // For ADMIN, preselected codes sort before the rest. Ties, and every pair in other app
            // types, are ordered by name with accents stripped and case ignored; for example,
            // "Österreich" compares as "Osterreich" and so follows "Oman".
            private int compareCountries(Set<String> selectedCountries, Pair<String, String> country1, Pair<String, String> country2) {
                if (appType == NewsAppType.ADMIN) {
                    String code1 = country1.first;
                    String code2 = country2.first;
                    // Membership decides the order only when exactly one of the two codes is
                    // preselected.
                    if (selectedCountries.contains(code1) != selectedCountries.contains(code2)) {
                        if (selectedCountries.contains(code1)) {
                            return -1;

                        } else if (selectedCountries.contains(code2)) {
                            return 1;
                        }
                    }
                }
                String name1 = StringUtils.stripAccents(country1.second);
                String name2 = StringUtils.stripAccents(country2.second);
                return name1.compareToIgnoreCase(name2);
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a pending load
        // cannot fill the list or finish the activity after the view is gone.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Detects the country code
     *
     * @return country code
     */
    protected String detectCountryCode() {
        // Returns null when the activity is no longer alive or the telephony service is
        // unavailable.
        FragmentActivity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {

                // check SIM country
                String simCountryIso = manager.getSimCountryIso();
                String deviceCountryCode = null;

                if (!TextUtils.isEmpty(simCountryIso)) {
                    // Locale converts the two-letter ISO code to its three-letter form; for
                    // example, "us" becomes "USA", which is the value later compared with the
                    // loaded codes.
                    deviceCountryCode = new Locale("en", simCountryIso).getISO3Country();
                }
                // The network country is consulted only when the SIM yields no code.
                if (TextUtils.isEmpty(deviceCountryCode)) {

                    // check network country
                    String networkCountryIso = manager.getNetworkCountryIso();
                    if (!TextUtils.isEmpty(networkCountryIso)) {
                        deviceCountryCode = new Locale("en", networkCountryIso).getISO3Country();
                    }
                }
                return deviceCountryCode;
            }
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_country_list, menu);
    }

    @Override
    protected void onQueryChanged(String query) {
        FragmentActivity activity = getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            countryAdapter.filter(query);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.action_done);
        // Recomputed each time the menu is prepared; with no selected item the done action stays
        // hidden.
        menuItem.setVisible(countryAdapter.getSelectedItem() != null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (!AppUtils.isActivityAlive(activity)) {
            return super.onOptionsItemSelected(item);
        }
        int itemId = item.getItemId();
        if (itemId == R.id.action_done) {
            // Pairs in the adapter hold the code first and the display name second, as built in
            // onPostExecute.
            Pair<String, String> selectedCountry = (Pair<String, String>) countryAdapter.getSelectedItem();
            if (selectedCountry != null) {
                Context applicationContext = activity.getApplicationContext();
                selectCountry(activity, selectedCountry.first);
                // The toast uses the application context because selectCountry has already
                // finished the activity.
                Toast.makeText(applicationContext, R.string.msg_saved_success, Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void selectCountry(BaseActivity activity, String code) {
        // The chosen code is stored before the result is set and the activity finishes, so it is
        // saved before RESULT_OK reaches the caller.
        repository.setCategory(code);

        activity.setResult(Activity.RESULT_OK);
        activity.finish();

        // track selection
        CustomEvent event = new CustomEvent("SelectCountry");
        event.putCustomAttribute("country_code", code);
        // The event is logged after finish was requested; finish does not stop the rest of this
        // method.
        activity.getAnswers().logCustom(event);
    }
}
