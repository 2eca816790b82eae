// Stand-in for the Google consent SDK's ConsentInfoUpdateListener, written from this app's calls.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
