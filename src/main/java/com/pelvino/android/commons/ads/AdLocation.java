package com.pelvino.android.commons.ads;

/**
 * Ad tags for fixed places in the app (other tags are source ids or "all").
 */
public final class AdLocation {

    public static final String ABOUT = "about";

    private AdLocation() {
    }
}
