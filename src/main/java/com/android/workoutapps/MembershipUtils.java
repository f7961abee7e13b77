package com.android.workoutapps;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Reads the isPremium flag from a user document.
 */
public class MembershipUtils {

    // Returns true if this user doc should be treated as premium.
    // Tolerant check: accepts boolean true, String "true"/"1"/"yes" (any case),
    // and numeric non-zero.
    public static boolean isPremium(DocumentSnapshot doc) {
        // A null or missing document is never premium.
        if (doc == null || !doc.exists()) return false;

        Object raw = doc.get("isPremium");
        boolean result;

        if (raw instanceof Boolean) {
            result = (Boolean) raw;
        } else if (raw instanceof String) {
            String s = ((String) raw).trim().toLowerCase();
            result = s.equals("true") || s.equals("1") || s.equals("yes");
        } else if (raw instanceof Number) {
            // intValue() truncates, so 0.5 reads as not premium and 2 reads as premium.
            result = ((Number) raw).intValue() != 0;
        } else {
            // A missing field or any other type, such as a list, resolves to not premium.
            result = false;
        }

        Log.d("Membership", "uid=" + doc.getId()
                + " isPremium raw=" + raw
                + " type=" + (raw == null ? "null" : raw.getClass().getSimpleName())
                + " -> resolved=" + result);

        return result;
    }
}
