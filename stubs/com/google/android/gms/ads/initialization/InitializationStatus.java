// Stand-in for Google Mobile Ads' InitializationStatus, written from this app's calls; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
