package com.pelvino.android.commons.ads;

/**
 * An ad that a list or screen can show: a house ad ({@link PrivateAdInfo}) or a native network ad
 * ({@link AdmobNativeAdInfo}).
 */
public interface AdInfo {
}
