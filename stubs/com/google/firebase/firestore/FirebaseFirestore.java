package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement for Cloud Firestore, a server that can't be had here: an in-memory database of
 * documents addressed by path ("users/{uid}/scheduleSessions/{id}"), with the members that the app
 * calls. Values are stored as Firestore types them: whole numbers as Long, fractions as Double, maps
 * and lists copied. Tasks complete at once and call their listeners on the main thread, as the real
 * SDK's do; snapshot listeners are called there on every change to their collection.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Document path to its fields; sorted, so a collection lists in document id order. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Query.Watch> watches = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Runs the function against the current data and applies its writes together. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        Transaction transaction = new Transaction();
        try {
            TResult result = updateFunction.apply(transaction);
            transaction.commit();
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    DocumentSnapshot read(String path) {
        return new DocumentSnapshot(path, documents.get(path));
    }

    /** Documents directly inside a collection, in id order. */
    List<Map.Entry<String, Map<String, Object>>> list(String collectionPath) {
        List<Map.Entry<String, Map<String, Object>>> out = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.subMap(prefix, collectionPath + "0").entrySet()) {
            if (e.getKey().indexOf('/', prefix.length()) < 0) out.add(e);
        }
        return out;
    }

    /** Sets the fields (merging into the stored ones when merge is true), or deletes with null. */
    void write(String path, Map<String, Object> fields, boolean merge) {
        if (fields == null) {
            documents.remove(path);
        } else {
            Map<String, Object> old = documents.get(path);
            Map<String, Object> next = merge && old != null ? new LinkedHashMap<>(old) : new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                next.put(e.getKey(), toStored(e.getValue(), old != null ? old.get(e.getKey()) : null));
            }
            documents.put(path, next);
        }
        String collectionPath = path.substring(0, path.lastIndexOf('/'));
        for (Query.Watch watch : new ArrayList<>(watches)) {
            if (watch.collectionPath().equals(collectionPath)) post(watch);
        }
    }

    void watch(Query.Watch watch) {
        watches.add(watch);
        post(watch);
    }

    void unwatch(Query.Watch watch) {
        watches.remove(watch);
    }

    private void post(Query.Watch watch) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (watches.contains(watch)) watch.fire();
        });
    }

    @SuppressWarnings("unchecked")
    static Object toStored(Object value, Object old) {
        if (value instanceof FieldValue) return ((FieldValue) value).resolve(old);
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                copy.put(e.getKey(), toStored(e.getValue(), null));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) value) copy.add(toStored(item, null));
            return copy;
        }
        return value;
    }
}
