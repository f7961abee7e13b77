package com.google.firebase.auth;

/** Part of the Firebase Auth stand-in (see FirebaseAuth): a signed-in account. */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
