// Stand-in for Firebase Realtime Database's ValueEventListener, written from this app's calls.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
