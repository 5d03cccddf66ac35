/*
 * Stand-in for a Cloud Firestore snapshot listener (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
