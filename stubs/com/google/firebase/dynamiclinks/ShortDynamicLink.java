// Stand-in for Firebase Dynamic Links' ShortDynamicLink, written from this app's calls.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {
    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }

    public static final class Suffix {
        public static final int SHORT = 2;

        private Suffix() {}
    }
}
