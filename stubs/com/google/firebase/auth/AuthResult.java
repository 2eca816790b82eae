// Stand-in for Firebase Auth's AuthResult, written from this app's calls; the app only names the type.
package com.google.firebase.auth;

public interface AuthResult {
}
