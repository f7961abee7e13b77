package com.google.firebase.firestore;

/** Part of the Cloud Firestore replacement (see FirebaseFirestore): how set() treats stored fields. */
public final class SetOptions {

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    /** Keeps the stored fields that the data does not name. */
    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
