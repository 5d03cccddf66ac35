/*
 * Stand-in for a Cloud Firestore transaction (see FirebaseFirestore): the updates are kept until the
 * function returns, then applied together.
 */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds updates until commit applies them all.
 */
public class Transaction {
    public interface Function<TResult> {
        @Nullable
        TResult apply(@NonNull Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    private final List<Object[]> updates = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return firestore.snapshot(documentRef.getPath());
    }

    /**
     * The field is used as one key; Cloud Firestore would read dots in it as a nested path.
     */
    public Transaction update(DocumentReference documentRef, String field, Object value) {
        updates.add(new Object[]{documentRef.getPath(), field, value});
        return this;
    }

    void commit() throws FirebaseFirestoreException {
        synchronized (firestore) {
            for (Object[] update : updates) {
                if (!firestore.exists((String) update[0])) {
                    throw new FirebaseFirestoreException("No document to update: " + update[0]);
                }
            }
            for (Object[] update : updates) {
                Map<String, Object> data = firestore.snapshot((String) update[0]).getData();
                data.put((String) update[1], update[2]);
                firestore.write((String) update[0], data);
            }
        }
    }
}
