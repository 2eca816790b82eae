// Stand-in for Play Core's legacy OnCompleteListener, written from this app's calls.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
