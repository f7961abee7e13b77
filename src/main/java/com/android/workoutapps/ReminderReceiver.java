/*
 * Turns a reminder alarm broadcast into a visible notification: it reads the notification id,
 * exercise name and time slot from the intent extras, builds a message, makes sure the
 * notification channel exists and then posts it.
 */
package com.android.workoutapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReminderReceiver extends BroadcastReceiver {
    public static final String EXTRA_EXERCISE_NAME = "extra_exercise_name";
    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";
    public static final String EXTRA_TIME_SLOT = "extra_time_slot";

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        String exerciseName = intent.getStringExtra(EXTRA_EXERCISE_NAME);
        String timeSlot = intent.getStringExtra(EXTRA_TIME_SLOT);
        // For example, "Yoga" with "Evening" gives "Yoga is coming up this evening!", and with
        // both extras missing the text is "Your workout is coming up!".
        String message = (exerciseName != null ? exerciseName : "Your workout")
                + " is coming up"
                + (timeSlot != null ? " this " + timeSlot.toLowerCase() : "")
                + "!";
        NotificationHelper.createChannel(context);
        NotificationHelper.show(context, notificationId, "Workout Reminder", message);
    }
}
