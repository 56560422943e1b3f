/*
 * Shows a color wheel with a value bar inside an AlertDialog hosted by this activity. It starts
 * from the color string in the extra_color extra or, when that is absent, from the Colorizer's
 * current color. Each picker or bar change flows through updateColor, which writes the hex text
 * into a label and tints the label with that color. OK returns the label's text in the extra_color
 * result extra, and any dismissal finishes the activity, so cancel leaves the default canceled
 * result.
 */
package com.pelvino.android.commons.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.pelvino.android.commons.R;
import com.pelvino.android.commons.injection.DaggerHelper;
import com.pelvino.android.commons.ui.helper.Colorizer;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.ValueBar;

/**
 * A color picker Dialog with a ValueBar.
 * <p>
 * Returns the picked color as hex string in the "extra_color" extra.
 */
public class ColorPickerActivity extends AppCompatActivity {

	/**
	 * All these views are created in onCreate, so they are only valid after it has run.
	 */
	private ColorPicker colorPicker;
	private ValueBar valueBar;
	private AlertDialog dialog;
	private TextView colorValueView;
	private Colorizer colorizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		colorizer = DaggerHelper.getAppComponent(this).getColorizer();

		// Color.parseColor below throws IllegalArgumentException when this string is not a valid
		// color, such as "#FF0000".
		String color = getIntent().getStringExtra("extra_color");

		if (color == null) {
			color = Colorizer.toHex(colorizer.getColor());
		}

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setPositiveButton(R.string.ok,
				(dialog, which) -> onPositiveClick(dialog, which));
		dialogBuilder.setNegativeButton(R.string.cancel,
				(dialog, which) -> onNegativeClick(dialog, which));

		// Inflated with no parent because the dialog becomes the view's container through setView.
		View view = getLayoutInflater().inflate(R.layout.fragment_colorpicker, null);

		colorPicker = view.findViewById(R.id.picker);
		valueBar = view.findViewById(R.id.valuebar);

		// The bar is linked before the color is set so that setColor also positions the bar.
		colorPicker.addValueBar(valueBar);
		colorPicker.setColor(Color.parseColor(color));
		// The starting color is recorded as the old center color, but the next lines hide that
		// center.
		colorPicker.setOldCenterColor(colorPicker.getColor());

		colorPicker.setOnColorChangedListener(
				selectedColor -> onPickerColorChanged(selectedColor));

		colorPicker.setShowOldCenterColor(false);

		valueBar.setOnValueChangedListener(value -> onValueBarChanged(value));
		colorValueView = view.findViewById(R.id.color_value);
		colorValueView.setText(color);
		colorValueView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		dialogBuilder.setView(view);

		dialog = dialogBuilder.create();
		// Any dismissal finishes the activity, whether it comes from OK, cancel, back or an
		// outside touch.
		dialog.setOnDismissListener(dialog -> onDialogDismissed(dialog));

		dialog.show();
	}

	private void onPositiveClick(DialogInterface dialogInterface, int which) {

		Intent result = new Intent();
		// The result is the label text, so it reflects the last color passed to updateColor, or
		// the initial string if nothing changed.
		result.putExtra("extra_color", colorValueView.getText().toString());

		// The result must be set before finish; the dismiss listener then calls finish a second
		// time.
		setResult(RESULT_OK, result);
		finish();
		dialogInterface.dismiss();
	}

	/**
	 * Only dismisses; the dismiss listener finishes without setResult, so the caller receives
	 * RESULT_CANCELED.
	 */
	private static void onNegativeClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}

	private void onPickerColorChanged(int selectedColor) {
		updateColor(selectedColor);
	}

	/**
	 * The bar's reported value goes through the same update path as picker changes.
	 */
	private void onValueBarChanged(int selectedValue) {
		updateColor(selectedValue);
	}

	private void onDialogDismissed(DialogInterface dialog) {
		finish();
	}

	protected void updateColor(int selectedColor) {
		String hex = Colorizer.toHex(selectedColor);
		colorValueView.setText(hex);
		colorValueView.setTextColor(selectedColor);

		// mutate() gives the label its own drawable state, so the tint does not spread to other
		// views sharing the same background resource.
		Drawable drawable = Colorizer.tint(colorValueView.getBackground().mutate(), selectedColor);
		colorValueView.setBackground(drawable);
	}
}
