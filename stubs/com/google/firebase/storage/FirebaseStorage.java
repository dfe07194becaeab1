// Stand-in for Firebase Cloud Storage: objects are the files under a local root folder, the system
// property "storage.root" (default "stubs/data/storage").
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File root() {
        return new File(System.getProperty("storage.root", "stubs/data/storage")).getAbsoluteFile();
    }
}
