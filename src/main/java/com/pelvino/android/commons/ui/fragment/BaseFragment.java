/*
 * Base fragment that inflates, in onCreateView, the layout id given to its constructor and keeps
 * that root view. It offers typed view lookups against the root and a string-argument reader that
 * falls back to the activity's intent.
 */
package com.pelvino.android.commons.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    private int layoutId;

    private View rootView;

    protected BaseFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    protected int getLayoutId() {
        return layoutId;
    }

    /**
     * Reads the key from the fragment arguments first, then from the hosting activity's intent
     * extras; it returns null if neither has the key.
     */
    public String getStringArgument(String key) {
        String value = null;

        Bundle arguments = getArguments();
        if (arguments != null) {
            value = arguments.getString(key);
        }

        if (value == null) {
            Intent intent = getActivity().getIntent();
            value = intent.getStringExtra(key);
        }

        return value;
    }

    /**
     * Only valid after onCreateView, because rootView is null before that. Asking for the root's
     * own id returns the root itself.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        if (rootView.getId() == resId) {
            return (T) rootView;
        }
        return (T) rootView.findViewById(resId);
    }

}
