/*
 * Tests the launcher's sign-up and log-in form through the shared ScreenTest helpers. It covers
 * sign-up storing the username, log-in with a wrong and then the right password, and the
 * validation toasts for empty or mismatched input. The expected outcome is checked in the toast,
 * the started intent and the Firebase current user.
 */
package com.android.workoutapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

public class SignActivityTest extends ScreenTest {

    @Test
    public void signUpStoresTheUsernameAndStartsTheOnboarding() {
        signUp("Aisyah");
        // Sign-up must write the typed username into the new user's document.
        assertEquals("Aisyah", user().getString("username"));
    }

    @Test
    public void logInOpensHomeAndAWrongPasswordOpensNothing() {
        SignActivity sign = launch();
        type(sign, R.id.edtUserName, "Ali");
        type(sign, R.id.edtEmail, "ali@mail.test");
        type(sign, R.id.edtPassword, "secret1");
        type(sign, R.id.edtConfirmPassword, "secret1");
        click(sign, R.id.tvSignUp);
        next(sign, BmiActivity.class);
        // Signs out so the launch that follows starts logged out with an account that exists.
        FirebaseAuth.getInstance().signOut();

        SignActivity login = launch();
        type(login, R.id.edtEmail, "ali@mail.test");
        type(login, R.id.edtPassword, "wrong");
        click(login, R.id.tvLogin);
        assertEquals("Gagal log masuk: The email or password is incorrect.", toast());
        // A failed log-in must start no screen and leave nobody signed in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.edtPassword, "secret1");
        click(login, R.id.tvLogin);
        // A correct log-in opens Homepage, while sign-up opens BmiActivity.
        next(login, Homepage.class);
    }

    @Test
    public void emptyFieldsAndMismatchedPasswordsAreRefused() {
        SignActivity sign = launch();
        // All fields are still empty here, so sign-up is refused before the password check.
        click(sign, R.id.tvSignUp);
        assertEquals("Sila isi semua maklumat", toast());

        type(sign, R.id.edtUserName, "Ali");
        type(sign, R.id.edtEmail, "mismatch@mail.test");
        type(sign, R.id.edtPassword, "secret1");
        type(sign, R.id.edtConfirmPassword, "secret2");
        click(sign, R.id.tvSignUp);
        assertEquals("Kata laluan tidak sepadan", toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Log-in checks only email and password. Clearing the email is enough to trigger its own
        // message, even though the other fields are filled.
        type(sign, R.id.edtEmail, "");
        click(sign, R.id.tvLogin);
        assertEquals("Sila masukkan emel dan kata laluan", toast());
        assertFalse(sign.isFinishing());
        assertNull(shadowOf(sign).getNextStartedActivity());
    }
}
