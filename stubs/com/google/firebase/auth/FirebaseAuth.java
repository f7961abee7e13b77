package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth, a sign-in service that is not rebuilt here. Email and password
 * accounts are held in memory for the life of the process; each gets a random uid. Only the members
 * that the app calls are here.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    /** Email (lower case) to {password, uid}. */
    private final Map<String, String[]> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (accounts.containsKey(key)) {
            return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        }
        accounts.put(key, new String[]{password, UUID.randomUUID().toString().replace("-", "")});
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] account = accounts.get(email.trim().toLowerCase(Locale.ROOT));
        if (account == null || !account[0].equals(password)) {
            return Tasks.forException(new FirebaseException("The email or password is incorrect."));
        }
        currentUser = new FirebaseUser(account[1]);
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
