// Stand-in for Google Mobile Ads' MobileAds, written from this app's calls; there is no ad service here, so initialising only reports that it is done.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import standin.StandIn;

public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandIn.post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }
}
