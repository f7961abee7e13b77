package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Part of the Cloud Firestore replacement (see FirebaseFirestore): a collection's documents, filtered by equality. */
public class Query {

    final FirebaseFirestore db;
    final String path;
    private final Map<String, Object> equalities;

    Query(FirebaseFirestore db, String path, Map<String, Object> equalities) {
        this.db = db;
        this.path = path;
        this.equalities = equalities;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> next = new LinkedHashMap<>(equalities);
        next.put(field, FirebaseFirestore.toStored(value, null));
        return new Query(db, path, next);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Watch watch = new Watch(listener);
        db.watch(watch);
        return () -> db.unwatch(watch);
    }

    private QuerySnapshot snapshot() {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : db.list(path)) {
            boolean matches = true;
            for (Map.Entry<String, Object> f : equalities.entrySet()) {
                // Plain equals, so a stored Long never matches an equal Double and a null filter
                // also matches a missing field, whereas Firestore compares numbers by value and
                // skips documents without the field.
                matches &= Objects.equals(e.getValue().get(f.getKey()), f.getValue());
            }
            if (matches) docs.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
        }
        return new QuerySnapshot(docs);
    }

    /** A snapshot listener on this query, called by the database whenever the collection changes. */
    final class Watch {
        private final EventListener<QuerySnapshot> listener;

        Watch(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        String collectionPath() {
            return path;
        }

        void fire() {
            listener.onEvent(snapshot(), null);
        }
    }
}
