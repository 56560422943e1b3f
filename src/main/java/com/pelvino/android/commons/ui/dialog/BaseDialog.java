package com.pelvino.android.commons.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * A dialog whose button clicks go to the host: the target fragment, else the parent fragment, else
 * the activity, whichever implements {@link OnDialogButtonClickListener}. The arguments may carry
 * an extras Bundle under {@link #ARG_EXTRAS}.
 */
public abstract class BaseDialog extends DialogFragment {

    public static final String ARG_EXTRAS = "ARG_EXTRAS";

    /**
     * Told which button (DialogInterface.BUTTON_*) of which dialog was clicked; the dialog's tag
     * tells dialogs apart.
     */
    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(BaseDialog dialog, int which);
    }

    /**
     * The extras Bundle of the arguments, or null.
     */
    public Bundle getExtras() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getBundle(ARG_EXTRAS) : null;
    }

    /**
     * Tells the listener about the click and closes the dialog.
     */
    protected void onButtonClicked(int which) {
        OnDialogButtonClickListener listener = findListener();
        if (listener != null) {
            listener.onDialogButtonClick(this, which);
        }
        dismissAllowingStateLoss();
    }

    private OnDialogButtonClickListener findListener() {
        Fragment target = getTargetFragment();
        if (target instanceof OnDialogButtonClickListener) {
            return (OnDialogButtonClickListener) target;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof OnDialogButtonClickListener) {
            return (OnDialogButtonClickListener) parent;
        }
        if (getActivity() instanceof OnDialogButtonClickListener) {
            return (OnDialogButtonClickListener) getActivity();
        }
        return null;
    }
}
