/*
 * Stand-in for Cloud Firestore, which is not served here: documents kept in memory in this process,
 * keyed by their path ("workouts/<id>", "users/<email>/workouts/<id>"). Stored values are read back
 * as Firestore gives them: a Date as a Timestamp, whole numbers as Long, an object as the map of its
 * getters. Results come as Tasks and snapshots on the main thread.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps documents in a sorted in-memory map keyed by path and pushes snapshots to listeners on the
 * main thread; unlike Cloud Firestore, nothing persists past the process or reaches a server, and
 * every Task is already complete when returned.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Runs the function, then applies its updates together, or none if one of them or the function fails. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        // Unlike Cloud Firestore, which may run the function again when a document it read changes
        // meanwhile, the function runs once, at once, on the calling thread.
        try {
            Transaction transaction = new Transaction(this);
            TResult result = function.apply(transaction);
            transaction.commit();
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(data == null ? null : toMap(data));
    }

    synchronized List<DocumentSnapshot> children(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (String path : documents.keySet()) {
            if (path.substring(0, path.lastIndexOf('/')).equals(collectionPath)) result.add(snapshot(path));
        }
        return result;
    }

    /** Stores the data (null deletes the document) and tells the document's listeners. */
    synchronized void write(String path, Map<String, Object> data) {
        if (data == null) documents.remove(path);
        else documents.put(path, toMap(data));
        List<EventListener<DocumentSnapshot>> documentListeners = listeners.get(path);
        if (documentListeners == null) return;
        for (EventListener<DocumentSnapshot> listener : new ArrayList<>(documentListeners)) {
            DocumentSnapshot snapshot = snapshot(path);
            mainThread.post(() -> listener.onEvent(snapshot, null));
        }
    }

    synchronized boolean exists(String path) {
        return documents.containsKey(path);
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        listeners.computeIfAbsent(path, key -> new ArrayList<>()).add(listener);
        DocumentSnapshot snapshot = snapshot(path);
        mainThread.post(() -> listener.onEvent(snapshot, null));
        return () -> {
            synchronized (this) {
                listeners.get(path).remove(listener);
            }
        };
    }

    /** A map as Firestore stores the given map or object. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) data).entrySet()) {
                map.put(entry.getKey(), toValue(entry.getValue()));
            }
            return map;
        }
        // Only public getters are read, unlike Firestore's mapper, which also reads public fields
        // and honours annotations such as @Exclude.
        for (Method method : data.getClass().getMethods()) {
            String name = method.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || method.getParameterCount() > 0
                    || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) continue;
            String property = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
            try {
                map.put(property, toValue(method.invoke(data)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not read " + property, e);
            }
        }
        return map;
    }

    static Object toValue(Object value) {
        if (value instanceof Date) return new Timestamp((Date) value);
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(toValue(item));
            return list;
        }
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Double
                || value instanceof Timestamp) {
            return value;
        }
        return toMap(value);
    }
}
