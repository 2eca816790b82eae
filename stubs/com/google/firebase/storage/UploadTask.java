// Stand-in for Firebase Storage's UploadTask, written from this app's calls; the copy is done when putFile returns, so progress is reported once, in full.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import standin.StandIn;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        if (isSuccessful()) {
            TaskSnapshot snapshot = getResult();
            StandIn.post(() -> listener.onProgress(snapshot));
        }
        return this;
    }

    public static class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
