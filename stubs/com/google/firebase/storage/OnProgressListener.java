// Stand-in for Firebase Storage's OnProgressListener, written from this app's calls.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
