// Stand-in for Firebase Auth's GoogleAuthProvider, written from this app's calls; the ID token (a JWT) names the user, see FirebaseAuth.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
