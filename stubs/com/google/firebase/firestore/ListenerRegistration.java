package com.google.firebase.firestore;

/** Part of the Cloud Firestore replacement (see FirebaseFirestore): stops a snapshot listener. */
public interface ListenerRegistration {
    void remove();
}
