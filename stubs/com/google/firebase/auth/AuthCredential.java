// Stand-in for Firebase Auth's AuthCredential, written from this app's calls; a provider id and the token it gave.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
