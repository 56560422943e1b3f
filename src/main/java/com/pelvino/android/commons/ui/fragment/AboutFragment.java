/*
 * Builds the About screen. On activity creation it takes the colorizer and the private ads manager
 * from the app component, fades in the logo and fills in the version name and code. It also shows
 * a tagged private ad if there is one, syncs the color picker with a static flag and adds rows
 * that open social app pages. Long presses on the logo toggle the picker. Picker changes flow
 * through applyColor into the shared colorizer and recolor the hosting activity. The options menu
 * adds a credits-page entry that is shown only when that page is available.
 */
package com.pelvino.android.commons.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.CustomEvent;
import com.pelvino.android.commons.R;
import com.pelvino.android.commons.ads.AdInfo;
import com.pelvino.android.commons.ads.AdLocation;
import com.pelvino.android.commons.ads.PrivateAdInfo;
import com.pelvino.android.commons.ads.PrivateAdsManager;
import com.pelvino.android.commons.injection.DaggerHelper;
import com.pelvino.android.commons.ui.activity.BaseActivity;
import com.pelvino.android.commons.ui.activity.CreditsPageActivity;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.pelvino.android.commons.ui.helper.PrivateAdRenderer;
import com.pelvino.android.commons.ui.util.SocialApp;
import com.pelvino.android.commons.util.AppUtils;
import com.pelvino.android.commons.util.ClickCounterListener;
import com.pelvino.android.commons.util.SocialIntents;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.ValueBar;

public class AboutFragment extends BaseFragment {

    /**
     * Set in onActivityCreated before updateColorPicker wires the picker listeners, because those
     * listeners call applyColor and applyColor uses this field.
     */
    private Colorizer colorizer;

    public AboutFragment() {
        super(R.layout.fragment_about);
        setHasOptionsMenu(true);
    }

    private TextView versionCodeView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final BaseActivity activity = (BaseActivity) getActivity();
        colorizer = DaggerHelper.getAppComponent(activity).getColorizer();

        View logoView = findView(R.id.logo);
        // The long-press counter gets a count argument of 1 in debug builds and 7 otherwise, and
        // runs toggleColorPicker.
        logoView.setOnLongClickListener(new ClickCounterListener(activity, () -> toggleColorPicker(),
                AppUtils.isDebug() ? 1 : 7)
        );
        // The logo fades from transparent to opaque over one second.
        fadeIn(logoView, 1000);

        TextView versionNameView = (TextView) findView(R.id.about_version_name);
        versionNameView.setText(AppUtils.getVersionName(activity));

        // Kept as a field because toggleColorPicker reveals this view later.
        versionCodeView = (TextView) findView(R.id.about_version_code);
        versionCodeView.setText(String.valueOf(AppUtils.getVersionCode(activity)));

        ViewGroup privateAdContainer = (ViewGroup) findView(R.id.private_ad_container);
        if (privateAdContainer != null) {
            PrivateAdsManager privateAdsManager = DaggerHelper.getAppComponent(activity).getPrivateAdsManager();

            AdInfo adInfo = privateAdsManager.getTaggedAdInfo(AdLocation.ABOUT);
            // Only a PrivateAdInfo is rendered; any other AdInfo type, or none, leaves the
            // container's visibility as the layout set it.
            if (adInfo instanceof PrivateAdInfo) {
                privateAdContainer.setVisibility(View.VISIBLE);

                PrivateAdRenderer privateAdRenderer =
                        new PrivateAdRenderer(getActivity(), privateAdContainer, privateAdsManager);

                privateAdRenderer.showAd((PrivateAdInfo) adInfo);

                // Visibility is checked again after showAd, so the five-second fade runs only if
                // the container is still visible.
                if (privateAdContainer.getVisibility() == View.VISIBLE) {
                    fadeIn(privateAdContainer, 5000);
                }
            }
        }


        // update color picker
        updateColorPicker();

        ViewGroup featuredAppLinksContainer =
                (ViewGroup) findView(R.id.about_featured_applinks_container);

        if (featuredAppLinksContainer != null) {
            // clear all views
            featuredAppLinksContainer.removeAllViews();

            // When this resource flag is false, the container stays empty and keeps its layout
            // visibility.
            boolean showFeaturedLinks = getResources().getBoolean(R.bool.commons_social_featured_links_on_about);
            if (showFeaturedLinks) {
                // Each row builder returns null when its page id is empty or its app is not
                // installed, so null rows are skipped.
                View facebookRow = createFacebookRow(activity);
                if (facebookRow != null) {
                    featuredAppLinksContainer.addView(facebookRow);
                }

                View twitterRow = createTwitterRow(activity);
                if (twitterRow != null) {
                    featuredAppLinksContainer.addView(twitterRow);
                }

                // With both apps missing there are 0 children and the container becomes GONE; one
                // or two rows make it VISIBLE.
                if (featuredAppLinksContainer.getChildCount() > 0) {
                    featuredAppLinksContainer.setVisibility(View.VISIBLE);
                } else {
                    featuredAppLinksContainer.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Static, so every AboutFragment instance shares the toggle state, and it is kept across
     * fragment recreation for as long as the process lives.
     */
    private static boolean colorPickerVisible = false;

    /**
     * Flips the shared flag and applies it again. The version code view is revealed on every
     * toggle, including the one that hides the picker.
     */
    private void toggleColorPicker() {
        colorPickerVisible = !colorPickerVisible;

        updateColorPicker();
        versionCodeView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.about, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (AppUtils.isActivityAlive(getActivity())) {
            MenuItem displayCreditsPage = menu.findItem(R.id.action_credits_page);
            if (displayCreditsPage != null) {
                // The credits item is shown only when CreditsPageFragment reports the page as
                // available for these resources; it is left as is when the activity is not alive.
                displayCreditsPage.setVisible(CreditsPageFragment.isAvailable(getResources()));
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The fade from alpha 0 to 1 with a fast-out-slow-in curve is attached, not started, and plays
     * when the view is next drawn.
     */
    private void fadeIn(View view, long millis) {
        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        fadeInAnimation.setDuration(millis);
        view.setAnimation(fadeInAnimation);
    }


    /**
     * When the flag is set, shows the picker section and seeds the wheel and the text label with
     * the colorizer's current color; otherwise it hides the section. The listeners are set again
     * on each call, and both the wheel and the value bar send every change to applyColor.
     */
    private void updateColorPicker() {
        if (colorPickerVisible) {
            findView(R.id.about_color_picker).setVisibility(View.VISIBLE);

            ColorPicker picker = (ColorPicker) findView(R.id.picker);
            ValueBar valueBar = (ValueBar) findView(R.id.valuebar);

            Colorizer colorizer = DaggerHelper.getAppComponent(getActivity()).getColorizer();
            picker.addValueBar(valueBar);
            picker.setColor(colorizer.getColor());
            ((TextView) findView(R.id.color_value)).setText(Colorizer.formatColor(colorizer.getColor()));

            // To save the old color
            picker.setOldCenterColor(picker.getColor());
            picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    AboutFragment.this.applyColor(color);
                }
            });
            // The old-color half of the center is hidden, so the old color saved above is not
            // displayed.
            picker.setShowOldCenterColor(false);
            valueBar.setOnValueChangedListener(new ValueBar.OnValueChangedListener() {
                @Override
                public void onValueChanged(int color) {
                    AboutFragment.this.applyColor(color);
                }
            });

        } else {
            findView(R.id.about_color_picker).setVisibility(View.GONE);
        }
    }

    /**
     * Saves the color in the shared colorizer, recolors the hosting activity and updates the label
     * with Colorizer.formatColor.
     */
    protected void applyColor(int color) {
        colorizer.setColor(color);
        colorizer.applyTo((BaseActivity) getActivity());

        String colorString = Colorizer.formatColor(color);
        ((TextView) findView(R.id.color_value)).setText(colorString);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        timber.log.Timber.d("onOptionsItemSelected() called");
        final FragmentActivity activity = getActivity();

        if (AppUtils.isActivityAlive(activity)) {
            int itemId = item.getItemId();
            // Only the credits item is handled here; every item, this one included, still goes on
            // to the superclass.
            if (itemId == R.id.action_credits_page) {
                Intent intent = new Intent(activity, CreditsPageActivity.class);
                activity.startActivity(intent);

            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the page id and label from resources; the click lambda captures the id so that a click
     * opens that page.
     */
    private View createFacebookRow(Activity activity) {
        Resources resources = activity.getResources();
        final String facebookPageId = resources.getString(R.string.commons_facebook_page_id);
        final String label = resources.getString(R.string.like_us_on_facebook);
        return createAppLinkView(activity, facebookPageId, label, "com.facebook.katana",
                (View view) -> openFacebookPage(facebookPageId, view)
        );
    }

    private void openFacebookPage(String facebookPageId, View view) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            // The page starts in a new task, and then a custom Answers event records which social
            // app was clicked.
            activity.startActivity(SocialIntents.facebookPageIntent(activity, facebookPageId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            CustomEvent customEvent = new CustomEvent("DrawerSocialLinkClicked");
            customEvent.putCustomAttribute("type", SocialApp.Facebook.name());
            activity.getAnswers().logCustom(customEvent);
        }
    }


    private View createTwitterRow(Activity activity) {
        Resources resources = activity.getResources();
        final String twitterPageId = resources.getString(R.string.commons_twitter_page_id);
        final String label = resources.getString(R.string.follow_us_on_xxx, "Twitter");
        return createAppLinkView(activity, twitterPageId, label, "com.twitter.android",
                (View view) -> openTwitterPage(twitterPageId, view)
        );
    }

    private void openTwitterPage(String twitterPageId, View view) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (AppUtils.isActivityAlive(activity)) {
            // setPackage limits the intent to that one app, which createAppLinkView has already
            // found installed.
            activity.startActivity(SocialIntents.twitterProfileIntent(twitterPageId).
                    setPackage("com.twitter.android").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            CustomEvent customEvent = new CustomEvent("DrawerSocialLinkClicked");
            customEvent.putCustomAttribute("type", SocialApp.Twitter.name());
            activity.getAnswers().logCustom(customEvent);
        }
    }


    /**
     * Returns a row with the app's icon, the label and the click listener, or null when the id is
     * empty or the package is not installed. Callers must handle null.
     */
    protected View createAppLinkView(Context context, String id,
                                     String label,
                                     String appPackageName,
                                     View.OnClickListener clickListener) {
        View row = null;

        if (!TextUtils.isEmpty(id)) {
            // only show the row when the app is installed
            if (AppUtils.findInstalledPackage(context.getApplicationContext(), appPackageName) != null) {
                // Inflated with no parent; the caller adds it to the container.
                row = getActivity().getLayoutInflater().inflate(R.layout.commons_row_featured_applink, null);
                Drawable icon = AppUtils.getAppIcon(context.getApplicationContext(), appPackageName);
                ((ImageView) row.findViewById(R.id.row_featured_applink_icon)).setImageDrawable(icon);
                ((TextView) row.findViewById(R.id.row_featured_applink_label)).setText(label);

                row.setOnClickListener(clickListener);
            }
        }

        return row;
    }

}
