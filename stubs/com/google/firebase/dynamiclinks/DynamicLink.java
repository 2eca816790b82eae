// Stand-in for Firebase Dynamic Links' DynamicLink, written from this app's calls; only its Builder is used.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public final class DynamicLink {
    private DynamicLink() {}

    public static final class Builder {
        private Uri longLink;

        Builder() {}

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /** Every suffix kind gets the same short random path here. */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            return FirebaseDynamicLinks.getInstance().shorten(longLink);
        }
    }
}
