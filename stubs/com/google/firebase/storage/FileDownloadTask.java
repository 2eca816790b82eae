// Stand-in for Firebase Storage's FileDownloadTask, written from this app's calls; the copy is done when getFile returns.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    public static class TaskSnapshot {
        TaskSnapshot() {}
    }
}
