// Stand-in for Firebase Storage's StorageMetadata, written from this app's calls; the app sets custom metadata but never reads any back, so none is kept.
package com.google.firebase.storage;

public class StorageMetadata {
    private StorageMetadata() {}

    public static class Builder {
        public Builder setCustomMetadata(String key, String value) {
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata();
        }
    }
}
