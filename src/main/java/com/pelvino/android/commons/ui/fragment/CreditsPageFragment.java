package com.pelvino.android.commons.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvino.android.commons.R;

/**
 * The credits text (string commonsui_credits), e.g. the libraries the app is built with.
 */
public class CreditsPageFragment extends BaseFragment {

    public CreditsPageFragment() {
        super(R.layout.fragment_credits);
    }

    /**
     * Whether there is a credits text to show.
     */
    public static boolean isAvailable(Resources resources) {
        return !TextUtils.isEmpty(resources.getString(R.string.commonsui_credits).trim());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView textView = findView(R.id.credits_text);
        textView.setText(R.string.commonsui_credits);
    }
}
