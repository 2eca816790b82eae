// Stand-in for Google Mobile Ads' pre-v20 InterstitialAd, written from this app's calls; there is no ad service here, so no ad ever loads and none is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void loadAd(AdRequest request) {}

    public void setAdListener(AdListener listener) {}

    public boolean isLoaded() {
        return false;
    }

    public void show() {}
}
