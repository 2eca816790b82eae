// Stand-in for Firebase Dynamic Links, written from this app's calls; each short link's path and its long link are kept on this device in filesDir/standin/links.json.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.security.SecureRandom;

import standin.StandIn;

/**
 * A short link is the long link's scheme and host with a new path of 4 random letters or digits.
 * A link resolves by its path alone (the app shows short links under other hosts) to the "link"
 * query parameter of its long link; a link that was never made here resolves to null data.
 */
public class FirebaseDynamicLinks {
    private static final String FILE = "links.json";
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {}

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return getDynamicLink(intent == null ? null : intent.getData());
    }

    public synchronized Task<PendingDynamicLinkData> getDynamicLink(Uri link) {
        try {
            String longLink = link == null || link.getPath() == null ? null : StandIn.readJson(FILE).optString(link.getPath(), null);
            String deepLink = longLink == null ? null : Uri.parse(longLink).getQueryParameter("link");
            return Tasks.forResult(deepLink == null ? null : new PendingDynamicLinkData(Uri.parse(deepLink)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    synchronized Task<ShortDynamicLink> shorten(Uri longLink) {
        try {
            JSONObject links = StandIn.readJson(FILE);
            String path;
            do {
                StringBuilder random = new StringBuilder("/");
                for (int i = 0; i < 4; i++) random.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
                path = random.toString();
            } while (links.has(path));
            links.put(path, longLink.toString());
            StandIn.writeJson(FILE, links);
            return Tasks.forResult(new ShortDynamicLink(new Uri.Builder().scheme(longLink.getScheme()).authority(longLink.getAuthority()).path(path).build()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
