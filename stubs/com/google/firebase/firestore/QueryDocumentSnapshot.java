package com.google.firebase.firestore;

import java.util.Map;

/** Part of the Cloud Firestore replacement (see FirebaseFirestore): a document found by a query. */
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String path, Map<String, Object> data) {
        super(path, data);
    }
}
