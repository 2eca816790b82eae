// Stand-in for the Google consent SDK's ConsentForm, written from this app's calls; there is no consent service here, so loading reports an error and the form never opens.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

import standin.StandIn;

public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) StandIn.post(() -> listener.onConsentFormError("No consent service is reachable."));
    }

    /** Only a loaded form opens, and none ever loads. */
    public void show() {}

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {}

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
