package com.app.rangebroadcast.util;

/**
 * Interstitial counter: wraps to 0 when it reaches nbShowInterstitial.
 */
public class ConfigSettings {
    public static int mCount = 0;
    public static int nbShowInterstitial = 3;
}
