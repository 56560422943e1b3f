package com.pelvino.android.commons.ads;

/**
 * Marks a native network ad. This build shows house ads only, so nothing creates one.
 */
public class AdmobNativeAdInfo implements AdInfo {
}
