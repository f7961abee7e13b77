/*
 * Handles account creation and sign-in with Firebase Auth from one form. signUp checks all four
 * fields and creates the account. It then merges the username into the Firestore users document
 * keyed by the new uid, and moves on to BmiActivity only after that write succeeds. logIn reads
 * just the email and password and goes to Homepage. Each failure shows a toast with the exception
 * message and leaves the form open.
 */
package com.android.workoutapps;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher screen. Sign up creates the account, stores its username in users/{uid} and starts
 * the onboarding at BmiActivity; log in opens Homepage.
 */
public class SignActivity extends AppCompatActivity {

    private EditText edtUserName, edtEmail, edtPassword, edtConfirmPassword;

    private FirebaseAuth auth;
    private FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        auth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        edtUserName = findViewById(R.id.edtUserName);
        edtEmail = findViewById(R.id.edtEmail);
        edtPassword = findViewById(R.id.edtPassword);
        edtConfirmPassword = findViewById(R.id.edtConfirmPassword);

        findViewById(R.id.tvSignUp).setOnClickListener(v -> signUp());
        findViewById(R.id.tvLogin).setOnClickListener(v -> logIn());
    }

    private void signUp() {
        // Username and email are trimmed, but the passwords are taken as typed, so surrounding
        // spaces count in the password and in the match check.
        String username = edtUserName.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString();
        String confirm = edtConfirmPassword.getText().toString();

        // Any blank field stops here with a toast, before any network call.
        if (username.isEmpty() || email.isEmpty() || password.isEmpty() || confirm.isEmpty()) {
            Toast.makeText(this, "Sila isi semua maklumat", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(confirm)) {
            Toast.makeText(this, "Kata laluan tidak sepadan", Toast.LENGTH_SHORT).show();
            return;
        }

        // The user document is written inside the success callback because its key is the uid,
        // which exists only once the account is created. If that write fails, the account exists
        // but the form stays open.
        auth.createUserWithEmailAndPassword(email, password)
                .addOnSuccessListener(result -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("username", username);
                    // Merge, as every other screen writes the user document.
                    db.collection("users").document(result.getUser().getUid())
                            .set(data, SetOptions.merge())
                            .addOnSuccessListener(unused -> openAndFinish(BmiActivity.class))
                            .addOnFailureListener(e -> Toast.makeText(this,
                                    "Gagal simpan: " + e.getMessage(), Toast.LENGTH_SHORT).show());
                })
                .addOnFailureListener(e -> Toast.makeText(this,
                        "Gagal daftar: " + e.getMessage(), Toast.LENGTH_SHORT).show());
    }

    private void logIn() {
        String email = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString();
        // Log in ignores the username and confirm fields.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Sila masukkan emel dan kata laluan", Toast.LENGTH_SHORT).show();
            return;
        }
        auth.signInWithEmailAndPassword(email, password)
                .addOnSuccessListener(result -> openAndFinish(Homepage.class))
                .addOnFailureListener(e -> Toast.makeText(this,
                        "Gagal log masuk: " + e.getMessage(), Toast.LENGTH_SHORT).show());
    }

    private void openAndFinish(Class<?> next) {
        // Finishing after startActivity takes this form off the back stack, so pressing back on
        // the next screen does not return to it.
        startActivity(new Intent(this, next));
        finish();
    }
}
