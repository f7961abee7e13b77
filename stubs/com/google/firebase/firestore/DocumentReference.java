package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/** Part of the Cloud Firestore replacement (see FirebaseFirestore): one document's address. */
public class DocumentReference {

    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(db.read(path));
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        db.write(path, data, options.merge);
        return Tasks.forResult(null);
    }

    /** Changes the given fields of an existing document; fails when there is none. */
    public Task<Void> update(Map<String, Object> data) {
        if (!db.read(path).exists()) {
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        }
        // Keys are stored literally here, whereas Firestore's update reads a dotted key as a path
        // into nested maps.
        db.write(path, data, true);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        db.write(path, null, false);
        return Tasks.forResult(null);
    }
}
