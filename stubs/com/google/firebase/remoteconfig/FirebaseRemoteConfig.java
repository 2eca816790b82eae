// Stand-in for Firebase Remote Config, written from this app's calls; the app only declares a field of this type and never uses it.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private FirebaseRemoteConfig() {}
}
