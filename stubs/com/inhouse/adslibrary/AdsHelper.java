// Stand-in for the in-house ads library's AdsHelper: this project's replacement, serves no ad.
package com.inhouse.adslibrary;

import android.content.Context;

public class AdsHelper {

    public AdsHelper(Context context, String packageName, String devName) {
    }

    public void loadAds() {
    }

    public void prefetchAds() {
    }

    public void show() {
    }

    // Nothing is ever cached or loaded.
    public static boolean hasCached() {
        return false;
    }

    public static void showCached(Context context, String packageName, String devName) {
    }

    public static boolean isAdLoaded() {
        return false;
    }

    public static void showLoadedAd(Context context, String packageName, String devName) {
    }

    public static boolean hasCachedApps() {
        return false;
    }
}
