package com.google.firebase.auth;

/** Part of the Firebase Auth stand-in (see FirebaseAuth): the result of a sign-in. */
public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
