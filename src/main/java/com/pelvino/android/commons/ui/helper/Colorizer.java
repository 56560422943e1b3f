package com.pelvino.android.commons.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.pelvino.android.commons.R;
import com.pelvino.android.commons.ui.activity.BaseActivity;

import java.util.Locale;

/**
 * The app's primary color (stored in the preferences, default commons_primary_color) and color
 * helpers. One instance for the app, from the component.
 */
public class Colorizer {

    private static final String PREF_COLOR = "pref_colorizer_color";

    private final Context context;
    private final SharedPreferences preferences;

    public Colorizer(Context context, SharedPreferences preferences) {
        this.context = context.getApplicationContext();
        this.preferences = preferences;
    }

    public int getColor() {
        return preferences.getInt(PREF_COLOR, ContextCompat.getColor(context, R.color.commons_primary_color));
    }

    public int getPrimaryColor() {
        return getColor();
    }

    public void setColor(int color) {
        preferences.edit().putInt(PREF_COLOR, color).apply();
    }

    /**
     * Colors the activity's toolbar (or action bar) and status bar with the current color.
     */
    public void applyTo(Activity activity) {
        applyColor(activity, getColor(), true);
    }

    /**
     * Colors the toolbar (or action bar) of the activity, and with statusBar also the status bar
     * with a darker shade.
     */
    public static void applyColor(Activity activity, int color, boolean statusBar) {
        Toolbar toolbar = activity instanceof BaseActivity ? ((BaseActivity) activity).getToolbar() : null;
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        } else if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
            }
        }
        if (statusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(darken(color));
        }
    }

    /**
     * The color with 80% of its brightness.
     */
    public static int darken(int color) {
        return shadeColor(color, 0.8f);
    }

    /**
     * Multiplies the brightness (HSV value) by factor, e.g. 0.8f for a darker shade; alpha stays.
     */
    public static int shadeColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Parses "#RRGGBB", "#AARRGGBB", "#RGB", the same without "#", or a color name; -1 when it
     * cannot be parsed.
     */
    public static int parseColor(String color) {
        String normalized = normalizeColor(color);
        try {
            return Color.parseColor(normalized != null ? normalized : String.valueOf(color).trim());
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /**
     * Brings a hex color to "#RRGGBB" (or "#AARRGGBB") in upper case; "#abc" becomes "#AABBCC".
     * Null when it is not a hex color.
     */
    public static String normalizeColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (!hex.matches("[0-9a-fA-F]+")) {
            return null;
        }
        if (hex.length() == 3) {
            hex = new String(new char[]{hex.charAt(0), hex.charAt(0), hex.charAt(1), hex.charAt(1),
                    hex.charAt(2), hex.charAt(2)});
        }
        if (hex.length() != 6 && hex.length() != 8) {
            return null;
        }
        return "#" + hex.toUpperCase(Locale.US);
    }

    /**
     * "#RRGGBB" in upper case (alpha dropped).
     */
    public static String toHex(int color) {
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    /**
     * The color as shown to the user, "#RRGGBB".
     */
    public static String formatColor(int color) {
        return toHex(color);
    }

    /**
     * Tints the drawable itself (mutated, so other users of the resource keep theirs) and returns
     * it; null stays null.
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable mutated = drawable.mutate();
        mutated.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return mutated;
    }
}
