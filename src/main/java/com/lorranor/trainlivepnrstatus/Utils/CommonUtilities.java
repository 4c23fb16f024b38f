package com.lorranor.trainlivepnrstatus.Utils;

/**
 * Ad placement ids and test devices. These are placeholders, not real placements: put the app's
 * own ids here before a release.
 */
public class CommonUtilities {
    public static final String BG_BANNER_ON_HOME = "PLACEHOLDER_FB_BANNER_ID";
    public static final String AM_BANNER_ON_HOME = "PLACEHOLDER_ADMOB_BANNER_ID";
    /**
     * AddOptimization loads every interstitial with this id.
     */
    public static final String FB_INTERSTITIAL = "PLACEHOLDER_FB_INTERSTITIAL_ID";
    public static final String TestDeviceID = "PLACEHOLDER_ADMOB_TEST_DEVICE";
    public static final String TestDeviceFB = "PLACEHOLDER_FB_TEST_DEVICE";
}
