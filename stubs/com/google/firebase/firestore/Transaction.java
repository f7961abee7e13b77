package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Part of the Cloud Firestore replacement (see FirebaseFirestore): reads now, writes on commit. */
public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final List<Runnable> writes = new ArrayList<>();

    /**
     * A read after set() is allowed here and misses the queued write, whereas Firestore fails such
     * a transaction.
     */
    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return documentRef.db.read(documentRef.path);
    }

    public Transaction set(DocumentReference documentRef, Map<String, Object> data, SetOptions options) {
        writes.add(() -> documentRef.db.write(documentRef.path, data, options.merge));
        return this;
    }

    void commit() {
        for (Runnable write : writes) write.run();
    }
}
