// Stand-in for Firebase Storage, written from this app's calls; each object is a file under filesDir/standin/storage/<its path>.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {}

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
