// Stand-in for the Google consent SDK's ConsentInformation, written from this app's calls; there is no consent service here, so every update request reports its failure.
package com.google.ads.consent;

import android.content.Context;

import standin.StandIn;

public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();

    private ConsentInformation() {}

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        StandIn.post(() -> listener.onFailedToUpdateConsentInfo("No consent service is reachable."));
    }

    /** Nothing here reads a status back (no ads are served), so none is kept. */
    public void setConsentStatus(ConsentStatus status) {}
}
