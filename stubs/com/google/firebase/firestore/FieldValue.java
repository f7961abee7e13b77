package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

/** Part of the Cloud Firestore replacement (see FirebaseFirestore): values that the database works out on write. */
public abstract class FieldValue {

    /** The value to store, given the one stored before (null when none). */
    abstract Object resolve(Object old);

    /** Adds to the stored number; a field that holds no number becomes the delta. */
    public static FieldValue increment(long delta) {
        return new FieldValue() {
            @Override
            Object resolve(Object old) {
                if (old instanceof Double) return (Double) old + delta;
                return old instanceof Long ? (Long) old + delta : delta;
            }
        };
    }

    /** The time of the write. */
    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object resolve(Object old) {
                return Timestamp.now();
            }
        };
    }
}
