// Stand-in for Google Mobile Ads' AdListener, written from this app's calls; no ad is ever shown here, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
}
