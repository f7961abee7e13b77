/*
 * Schedules, cancels and restores workout reminder alarms that fire 30 minutes before a session's
 * time slot begins. Each alarm's PendingIntent is keyed by the hash of the session's Firestore id.
 * Because of that key, cancel can rebuild a matching intent from the id alone, and scheduling the
 * same id again replaces the earlier alarm. rescheduleAllUpcoming reads the signed-in user's
 * reminder setting, then passes every stored session that has a full date to schedule, which drops
 * triggers already in the past.
 */
package com.android.workoutapps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.Calendar;

public class ReminderScheduler {
    /**
     * Minutes subtracted from the slot's start hour to get the trigger time.
     */
    private static final int REMINDER_LEAD_MINUTES = 30;

    // Hour at which each time slot begins; anything else counts as morning.
    private static int slotStartHour(String timeSlot) {
        if ("Afternoon".equals(timeSlot)) {
            return 12;
        }
        return "Evening".equals(timeSlot) ? 18 : 6;
    }

    /**
     * The month goes straight into Calendar.set, so it is zero-based (0 is January). A null id
     * schedules nothing, since the id is what keys the PendingIntent.
     */
    public static void schedule(Context context, String sessionFirestoreId, String exerciseName, int year, int month, int day, String timeSlot) {
        if (sessionFirestoreId == null) {
            return;
        }
        // Fire 30 minutes before the slot starts.
        Calendar trigger = Calendar.getInstance();
        trigger.set(year, month, day, slotStartHour(timeSlot), 0, 0);
        trigger.set(Calendar.MILLISECOND, 0);
        // For example, "Afternoon" sets 12:00:00.000 on the given day, and this step moves the
        // trigger back to 11:30. "Morning" gives 05:30 on the same day.
        trigger.add(Calendar.MINUTE, -REMINDER_LEAD_MINUTES);
        long triggerMillis = trigger.getTimeInMillis();
        // A trigger at or before the current time is skipped rather than fired at once.
        if (triggerMillis <= System.currentTimeMillis()) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent pendingIntent = buildPendingIntent(context, sessionFirestoreId, exerciseName, timeSlot);
        try {
            // The alarm may be delayed, but it still fires during Doze. A SecurityException is
            // swallowed, leaving the session without a reminder.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent);
        } catch (SecurityException e) {
        }
    }

    public static void cancel(Context context, String sessionFirestoreId) {
        if (sessionFirestoreId == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // The extras differ from the ones used when scheduling, but PendingIntent matching ignores
        // extras. The same request code and receiver class are enough to find the scheduled alarm.
        PendingIntent pendingIntent = buildPendingIntent(context, sessionFirestoreId, null, null);
        alarmManager.cancel(pendingIntent);
    }

    private static PendingIntent buildPendingIntent(Context context, String sessionFirestoreId, String exerciseName, String timeSlot) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        // The same hash serves as both the request code and the notification id, so distinct ids
        // with equal hashes share one alarm and one notification.
        int notificationId = sessionFirestoreId.hashCode();
        intent.putExtra(ReminderReceiver.EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(ReminderReceiver.EXTRA_EXERCISE_NAME, exerciseName);
        intent.putExtra(ReminderReceiver.EXTRA_TIME_SLOT, timeSlot);
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing matching PendingIntent with
        // these new values.
        return PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void rescheduleAllUpcoming(Context context) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("users").document(uid).get().addOnSuccessListener(userDoc -> {
            Boolean remindersEnabled = userDoc != null ? userDoc.getBoolean("remindersEnabled") : null;
            // A missing field counts as enabled, so only an explicit false skips rescheduling.
            if (remindersEnabled == null || remindersEnabled) {
                db.collection("users").document(uid).collection("scheduleSessions").get().addOnSuccessListener(snapshot -> {
                    for (QueryDocumentSnapshot doc : snapshot) {
                        String exerciseName = doc.getString("exerciseName");
                        String timeSlot = doc.getString("time");
                        Long y = doc.getLong("year");
                        Long m = doc.getLong("month");
                        Long d = doc.getLong("day");
                        // Sessions lacking any of the three date fields are skipped. The stored
                        // month is passed to schedule unchanged.
                        if (y != null && m != null && d != null) {
                            schedule(context, doc.getId(), exerciseName, y.intValue(), m.intValue(), d.intValue(), timeSlot);
                        }
                    }
                });
            }
        });
    }
}
