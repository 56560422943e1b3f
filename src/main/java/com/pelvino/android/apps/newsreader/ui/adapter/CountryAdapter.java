/*
 * Shows country rows, each a Pair of country code and display name, with a flag and a title. Two
 * states affect a row: the set passed to setSelectedCountries turns the title to the accent
 * colour, and the single item held by the selection helper makes the row bold with a fully opaque
 * flag. Clicking a row selects or clears that item and updates the host activity's toolbar title.
 * matchesFilter adds a check on name and code to the base filter.
 */
package com.pelvino.android.apps.newsreader.ui.adapter;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvino.android.resources.R;
import com.pelvino.android.apps.newsreader.NewsAppType;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.refresh.AppConfigManager;
import com.pelvino.android.apps.newsreader.ui.util.ImageLoader;
import com.pelvino.android.apps.newsreader.ui.util.ImageRequest;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.adapter.BaseItemAdapter;
import com.pelvino.android.commons.ui.adapter.holder.IconTextViewHolder;
import com.pelvino.android.commons.ui.adapter.util.ItemSelectionHelper;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.CollectionUtils;
import com.pelvino.android.commons.util.TextFormatUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CountryAdapter extends BaseItemAdapter<Pair<String, String>> {

	/**
	 * Country codes drawn in the accent colour; this is separate from the one item picked through
	 * the selection helper.
	 */
	private final Set<String> selectedCountries = Collections.synchronizedSet(new HashSet<>());
	private AppConfigManager appConfigControl;

	public CountryAdapter(FragmentActivity activity) {
		super(activity);
		setSelectionHelper(new ItemSelectionHelper(this));
		appConfigControl = DaggerHelper.getNewsAppComponent(activity).getAppConfigControl();
	}

	public void setSelectedCountries(Set<String> countries) {
		selectedCountries.clear();
		if (!CollectionUtils.isEmpty(countries)) {
			selectedCountries.addAll(countries);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = getInflater().inflate(R.layout.row_country, parent, false);
		return new IconTextViewHolder<>(this, view, R.id.icon, R.id.text);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof IconTextViewHolder) {
			Pair<String, String> item = getItem(position);
			String countryCode = item.first;
			// Whether this row is the item the selection helper currently holds.
			boolean selected = item.equals(getSelectedItem());

			IconTextViewHolder countryHolder = (IconTextViewHolder) holder;

			// bind country title.
			TextView textView = countryHolder.getTextView();
			int colorId = isCountrySelected(countryCode) ?
						  R.color.commons_accent_color :
						  R.color.commons_gray_4;
			textView.setTextColor(getResources().getColor(colorId));
			// Admin builds show the code before the name, for example "FR - " followed by the
			// name.
			String prefix = NewsAppType.getCurrent(getContext()) == NewsAppType.ADMIN ? countryCode + " - " : "";
			String title = prefix + item.second;
			textView.setText(title);
			// The lambda keeps the selected value computed at this bind, so a click clears or sets
			// the selection based on the row's state when it was last bound.
			holder.itemView.setOnClickListener(v -> selectCountry(selected, item, title, v));

			// bind flag.
			ImageView icon = countryHolder.getIcon();
			// Rows that are not selected show the flag at 60% opacity.
			icon.setAlpha(selected ? 1.0f : 0.6f);
			ImageRequest request = ImageLoader.with(getContext());
			request.into(icon);
			request.load(appConfigControl.getFlagUrl(countryCode)).into(icon);

			textView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
	}

	/**
	 * Does nothing once the activity is no longer alive. A selected row is cleared and the toolbar
	 * shows the select-country prompt; otherwise the row becomes the selection and the toolbar
	 * shows its title. The options menu is then rebuilt and the focused item cleared.
	 */
	private void selectCountry(boolean selected, Pair option, String title, View view) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (AppUtils.isActivityAlive(activity)) {
			setSelectedItem(selected ? null : option);
			title = selected ?
					activity.getString(R.string.select_country) :
					activity.getString(R.string.selected_country_x, title);
			activity.getToolbar().setTitle(title);
			activity.supportInvalidateOptionsMenu();
			setFocusedItem(null);
		}
	}

	/**
	 * An empty set means no country is shown as selected.
	 */
	protected boolean isCountrySelected(String countryCode) {
		return !CollectionUtils.isEmpty(selectedCountries) ?
			   selectedCountries.contains(countryCode) :
			   false;
	}

	@Override
	protected boolean matchesFilter(Pair<String, String> item, String filter) {
		boolean excluded = false;
		boolean hasFilter = !TextUtils.isEmpty(filter);
		if (hasFilter) {
			String normalizedFilter = TextFormatUtils.normalize(filter);
			String title = TextFormatUtils.normalize(item.second);
			String code = TextFormatUtils.normalize(item.first);
			if (!title.contains(normalizedFilter) && !code.contains(normalizedFilter)) {
				excluded = true;
			}
		}
		return excluded || super.matchesFilter(item, filter);
	}

}
