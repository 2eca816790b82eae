// Stand-in for the Google consent SDK's ConsentStatus, written from this app's calls.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
