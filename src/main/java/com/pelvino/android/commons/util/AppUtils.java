package com.pelvino.android.commons.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelvino.android.commons.ui.util.SocialApp;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * App, package, intent and device helpers.
 * <p>
 * Share targets are package names (String): {@link #getShareTarget} gives the installed package
 * of a social app, and null (from {@link #getDefaultShareTarget}) means "let the user choose".
 */
public final class AppUtils {

    /** Developer switch for extra-debug behaviour; off in this build. */
    private static final boolean DEBUG = false;

    /** Default-preferences flag that makes the next config refresh ignore its age. */
    private static final String PREF_FORCE_REFRESH = "pref_force_refresh";

    private AppUtils() {
    }

    /**
     * True when the activity is there and neither finishing nor destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** 0 when unknown. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = findInstalledPackage(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /** Empty when unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = findInstalledPackage(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The build number is the version code. */
    public static int getBuildNumber(Context context) {
        return getVersionCode(context);
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * True when the default preferences hold pref_force_refresh = true.
     */
    public static boolean shouldForceRefresh(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_FORCE_REFRESH, false);
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when background data is restricted for the app: Data Saver is on for it (API 24+) or
     * the user restricted its background work (API 28+).
     */
    public static boolean isRestricted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null && manager.getRestrictBackgroundStatus()
                    == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                return true;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return activityManager != null && activityManager.isBackgroundRestricted();
        }
        return false;
    }

    public static void setComponentEnabled(Context context, Class<?> component, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /** An email intent (mailto:) without an address; callers add extras. */
    public static Intent createEmailIntent() {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    }

    public static Intent createBrowserIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** A plain-text share intent; callers add the text. */
    public static Intent createShareIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain");
    }

    /** The app's store link, appended to shared text. */
    public static String getShareFooter(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    public static Intent getStoreIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /**
     * Starts the intent as a new task; does nothing (but log) when no app can handle it.
     */
    public static void startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            timber.log.Timber.w(e, "No activity for " + intent);
        }
    }

    public static void openUrl(Context context, String url) {
        startSafely(context, createBrowserIntent(url));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return findInstalledPackage(context, packageName) != null;
    }

    /** The installed package's info, or null when it is not installed. */
    public static PackageInfo findInstalledPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Null when the package is not installed. */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Null when the package is not installed. */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Null: share through the system chooser. */
    public static String getDefaultShareTarget() {
        return null;
    }

    /**
     * The installed package of the app (its alternate package when only that one is installed),
     * or null when neither is installed.
     */
    public static String getShareTarget(Context context, SocialApp app) {
        if (isPackageInstalled(context, app.getPackageName())) {
            return app.getPackageName();
        }
        String alternate = app.getAlternatePackageName();
        return isPackageInstalled(context, alternate) ? alternate : null;
    }

    /**
     * The string resource of that name, or the name itself when there is none.
     */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    public static final class BitmapSaver {

        private BitmapSaver() {
        }

        /** Writes the bitmap as PNG; false on failure. */
        public static boolean save(Bitmap bitmap, String path) {
            try (OutputStream out = new FileOutputStream(path)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                timber.log.Timber.e(e, "Unable to save bitmap to " + path);
                return false;
            }
        }
    }
}
