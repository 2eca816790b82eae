// Stand-in for Firebase Realtime Database's DatabaseError, written from this app's calls; the local tree never cancels a read, so none is made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {}
}
