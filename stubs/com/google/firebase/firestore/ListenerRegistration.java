/*
 * Stand-in for a Cloud Firestore listener registration (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
