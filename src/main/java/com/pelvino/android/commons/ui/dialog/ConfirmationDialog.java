/*
 * Shows a yes/no AlertDialog built from string arguments that the factory stores.
 * ConfirmationDialogFactory.create puts the title, message, button labels and extras into the
 * arguments Bundle. onCreateDialog reads them back and wires each button to
 * BaseDialog.onButtonClicked with its own BUTTON_ constant. onButtonClicked then finds the host
 * listener and dismisses the dialog. Because the values live in the arguments rather than in
 * fields, they are still there when the framework recreates the fragment.
 */
package com.pelvino.android.commons.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * A yes/no question: an optional title, a message and two buttons. The listener gets
 * BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2). Made by {@link ConfirmationDialogFactory}.
 */
public class ConfirmationDialog extends BaseDialog {

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_POSITIVE = "ARG_POSITIVE";
    private static final String ARG_NEGATIVE = "ARG_NEGATIVE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The arguments must be non-null here, so the dialog has to come from the factory.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(arguments.getString(ARG_MESSAGE))
                .setPositiveButton(arguments.getString(ARG_POSITIVE),
                        (dialog, which) -> onButtonClicked(DialogInterface.BUTTON_POSITIVE))
                .setNegativeButton(arguments.getString(ARG_NEGATIVE),
                        (dialog, which) -> onButtonClicked(DialogInterface.BUTTON_NEGATIVE));
        String title = arguments.getString(ARG_TITLE);
        // A null or empty title leaves the title area off instead of showing a blank one.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    public static class ConfirmationDialogFactory {

        /**
         * @param title  may be null (no title)
         * @param extras kept under ARG_EXTRAS for the listener, may be null
         */
        public static ConfirmationDialog create(String title, String message, String positive,
                                                String negative, Bundle extras) {
            Bundle arguments = new Bundle();
            arguments.putString(ARG_TITLE, title);
            arguments.putString(ARG_MESSAGE, message);
            arguments.putString(ARG_POSITIVE, positive);
            arguments.putString(ARG_NEGATIVE, negative);
            // A null extras Bundle is stored as null, so getExtras later returns null.
            arguments.putBundle(ARG_EXTRAS, extras);
            ConfirmationDialog dialog = new ConfirmationDialog();
            dialog.setArguments(arguments);
            return dialog;
        }
    }
}
