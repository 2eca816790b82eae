// Stand-in for Firebase Auth's FirebaseUser, written from this app's calls; an account kept by FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Removes the account; it is signed out if it was the current user. */
    public Task<Void> delete() {
        return FirebaseAuth.getInstance().delete(uid);
    }
}
