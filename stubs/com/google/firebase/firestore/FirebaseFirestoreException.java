package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

/** Part of the Cloud Firestore replacement (see FirebaseFirestore): a failed operation. */
public class FirebaseFirestoreException extends FirebaseException {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
