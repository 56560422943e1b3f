/*
 * Shows a message dialog whose title, message and button text come from the fragment arguments
 * under ARG_TITLE, ARG_MESSAGE and ARG_OK_BUTTON. A touch outside the dialog cancels it, and the
 * single button reports itself through onButtonClicked as the neutral button.
 */
package com.pelvino.android.commons.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvino.android.commons.R;

public class CustomMessageDialog extends CustomBaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_message_ok;
    }

    @Override
    protected Dialog buildDialog(AlertDialog.Builder builder) {
        Dialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);

        TextView titleView = (TextView) findView(R.id.dialog_title);
        TextView messageView = (TextView) findView(R.id.dialog_message);

        // A null or empty title removes the title view from the layout (GONE), so the message sits
        // at the top.
        String title = getArguments().getString("ARG_TITLE");
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        messageView.setText(getArguments().getString("ARG_MESSAGE"));

        setupOkButton();

        return dialog;
    }

    protected void setupOkButton() {
        TextView okButton = (TextView) findView(R.id.dialog_button);
        okButton.setText(getArguments().getString("ARG_OK_BUTTON"));
        // The listener calls onOkClicked, which passes BUTTON_NEUTRAL on to onButtonClicked.
        okButton.setOnClickListener(view -> onOkClicked(view));
    }

    private void onOkClicked(View view) {
        this.onButtonClicked(DialogInterface.BUTTON_NEUTRAL);
    }
}
