// Stand-in for Firebase Auth's FacebookAuthProvider, written from this app's calls; the access token is read as a JWT whose "sub" and "email" claims name the user, see FirebaseAuth.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {}

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
