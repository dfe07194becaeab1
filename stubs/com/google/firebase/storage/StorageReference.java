// Stand-in for Firebase Cloud Storage's StorageReference: a path under the local root folder (see
// FirebaseStorage). The download URL is the file's Uri; a missing object fails the task.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        // Joins the parts with a plain slash and keeps any slashes as given, unlike Firebase,
        // which strips leading, trailing and repeated slashes from child paths.
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File file = new File(FirebaseStorage.root(), path);
                if (file.isFile()) {
                    source.setResult(Uri.fromFile(file));
                } else {
                    source.setException(new FileNotFoundException("No file at " + path));
                }
            }
        });
        return source.getTask();
    }
}
