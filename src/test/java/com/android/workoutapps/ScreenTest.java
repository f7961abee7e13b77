/*
 * Base class for the Robolectric screen tests. It drives the app's activities by starting them,
 * typing, clicking and reading views and toasts, and it reads and writes Firestore the way the app
 * does. Before each test it signs out and clears the exercises collection. Most helpers then run
 * the main looper so that the Firestore callbacks, which the app delivers there, settle before any
 * assertion. uid is set only by signUp, so user() and setUser() need signUp first.
 */
package com.android.workoutapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Drives the app's own screens the way a user does, starting from the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * One Firestore instance shared by the test and the app's code under test.
     */
    protected final FirebaseFirestore db = FirebaseFirestore.getInstance();
    protected String uid;

    @Before
    public void signedOutWithNoExercises() {
        FirebaseAuth.getInstance().signOut();
        // Deletes each exercise document so every test builds its own exercise list from nothing.
        for (QueryDocumentSnapshot doc : db.collection("exercises").get().getResult()) {
            db.collection("exercises").document(doc.getId()).delete();
        }
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including Firestore results posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, started from the manifest's launcher intent. */
    protected static SignActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The activity class is fixed to SignActivity. The intent comes from the manifest, so the
        // test also depends on the launcher entry being present.
        return Robolectric.buildActivity(SignActivity.class, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a screen as a tab or a button of the app does, with its data loaded. */
    protected static <T extends Activity> T open(Class<T> type) {
        T activity = start(type, new Intent(app(), type));
        idle();
        return activity;
    }

    /** Starts the activity that {@code from} opened, with its intent, and checks its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the most recent intent the activity started, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = start(type, intent);
        idle();
        return activity;
    }

    /**
     * Sets text without running the looper. The click that follows does that.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Text of the latest toast shown in the process, or null if none has been shown.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs a new user up through the launcher and returns the screen it opens (BmiActivity). */
    protected BmiActivity signUp(String username) {
        SignActivity sign = launch();
        type(sign, R.id.edtUserName, username);
        // A random email keeps each sign-up unique, so tests never collide on an account that
        // already exists.
        type(sign, R.id.edtEmail, UUID.randomUUID() + "@mail.test");
        type(sign, R.id.edtPassword, "secret1");
        type(sign, R.id.edtConfirmPassword, "secret1");
        click(sign, R.id.tvSignUp);
        // Read after the click has idled, when the sign-up is expected to have signed the new user
        // in.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        return next(sign, BmiActivity.class);
    }

    protected static Map<String, Object> fields(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Reads the arguments as key, value pairs. For example, fields("a", 1, "b", 2) gives {a=1,
        // b=2}. An odd count throws ArrayIndexOutOfBoundsException, and a key that is not a String
        // throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    protected DocumentSnapshot user() {
        return db.collection("users").document(uid).get().getResult();
    }

    /** A test's own write into the user document, as a server-side change would be. */
    protected void setUser(Map<String, Object> fields) {
        // Merging keeps the other fields of the user document, such as the username written at
        // sign-up.
        db.collection("users").document(uid).set(fields, SetOptions.merge());
        idle();
    }
}
