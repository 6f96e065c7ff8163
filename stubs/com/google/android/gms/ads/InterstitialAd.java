// Stand-in for the Play services InterstitialAd: this project's replacement, serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    // Nothing is loaded, so the unit id is not used.
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    // Always false: nothing loads here.
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
