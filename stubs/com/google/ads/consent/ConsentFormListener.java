// Stand-in for the Google consent SDK's ConsentFormListener, written from this app's calls.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {}

    public void onConsentFormOpened() {}

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {}

    public void onConsentFormError(String reason) {}
}
