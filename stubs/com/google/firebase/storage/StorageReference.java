// Stand-in for Firebase Storage's StorageReference, written from this app's calls; the object is the file filesDir/standin/storage/<path>.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import standin.StandIn;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String path) {
        String joined = this.path + "/" + path;
        return new StorageReference(joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** Reads the Uri (a file or a content Uri) through the ContentResolver into the object. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        // The metadata is ignored, and the copy finishes before putFile returns; Firebase Storage
        // keeps the metadata and uploads in the background.
        try (InputStream in = StandIn.context().getContentResolver().openInputStream(uri)) {
            File file = file();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(StandIn.copy(in, out))));
            }
        } catch (Exception e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public FileDownloadTask getFile(File destination) {
        // The copy runs on the calling thread, whereas Firebase Storage downloads in the
        // background.
        try (InputStream in = new FileInputStream(file()); OutputStream out = new FileOutputStream(destination)) {
            StandIn.copy(in, out);
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (Exception e) {
            return new FileDownloadTask(Tasks.forException(e));
        }
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        try (InputStream in = new FileInputStream(file())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (StandIn.copy(in, bytes) > maxDownloadSizeBytes) throw new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes: " + path);
            return Tasks.forResult(bytes.toByteArray());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete() {
        try {
            // A missing object fails here with FileNotFoundException, where Firebase Storage fails
            // with a StorageException.
            if (!file().delete()) throw new FileNotFoundException("Object does not exist: " + path);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** An object is a file inside the storage folder; a path that leads outside it names no object. */
    private File file() throws IOException {
        File root = StandIn.file("storage");
        File file = new File(root, path);
        if (path.isEmpty() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            throw new FileNotFoundException("No object at: " + path);
        }
        return file;
    }
}
