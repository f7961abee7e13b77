package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/** Part of the Cloud Firestore replacement (see FirebaseFirestore): a collection. */
public class CollectionReference extends Query {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, new HashMap<>());
    }

    public DocumentReference document(String documentPath) {
        // Joins any string unchecked, whereas Firestore throws IllegalArgumentException when the
        // result is not a valid document path.
        return new DocumentReference(db, path + "/" + documentPath);
    }

    /** Stores the data under a new 20-character id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        DocumentReference ref = document(id.toString());
        db.write(ref.path, data, false);
        return Tasks.forResult(ref);
    }
}
