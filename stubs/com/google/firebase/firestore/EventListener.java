package com.google.firebase.firestore;

/** Part of the Cloud Firestore replacement (see FirebaseFirestore): a snapshot listener. */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
