package com.pelvino.android.commons.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/**
 * A dialog with its own content layout ({@link #getLayoutId()}), built by
 * {@link #buildDialog(AlertDialog.Builder)} from a builder that already holds that view.
 */
public abstract class CustomBaseDialog extends BaseDialog {

    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_MESSAGE = "ARG_MESSAGE";
    public static final String ARG_OK_BUTTON = "ARG_OK_BUTTON";

    private View contentView;

    protected abstract int getLayoutId();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = getActivity().getLayoutInflater().inflate(getLayoutId(), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(contentView);
        return buildDialog(builder);
    }

    protected Dialog buildDialog(AlertDialog.Builder builder) {
        return builder.create();
    }

    /**
     * A view of the content layout; valid from buildDialog on.
     */
    protected View findView(int id) {
        return contentView.findViewById(id);
    }
}
