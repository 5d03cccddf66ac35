/*
 * Stand-in for Cloud Storage for Firebase, which is not served here: files kept in a folder on this
 * machine, the system property firebase.storage.dir or else firebase-storage in the temporary folder.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            File defaultRoot = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
            instance = new FirebaseStorage(new File(System.getProperty("firebase.storage.dir", defaultRoot.getPath())));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
