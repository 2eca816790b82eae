// Stand-in for Play Core's legacy Task, written from this app's calls; a task that has already completed with its result.
package com.google.android.play.core.tasks;

import standin.StandIn;

public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    /** Calls back on the main thread. */
    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        StandIn.post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }
}
