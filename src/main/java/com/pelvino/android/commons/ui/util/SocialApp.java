package com.pelvino.android.commons.ui.util;

/**
 * Social apps the app links to or shares through, by package name.
 */
public enum SocialApp {

    WhatsApp("com.whatsapp", "com.whatsapp.w4b", true),
    Facebook("com.facebook.katana", "com.facebook.lite", true),
    Twitter("com.twitter.android", null, true);

    private final String packageName;
    private final String alternatePackageName;
    private final boolean sharable;

    SocialApp(String packageName, String alternatePackageName, boolean sharable) {
        this.packageName = packageName;
        this.alternatePackageName = alternatePackageName;
        this.sharable = sharable;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Another package of the same app (e.g. a lite version), or null.
     */
    public String getAlternatePackageName() {
        return alternatePackageName;
    }

    /**
     * Whether articles can be shared through the app.
     */
    public boolean isSharable() {
        return sharable;
    }
}
