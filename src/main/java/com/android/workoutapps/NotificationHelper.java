package com.android.workoutapps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Posts the workout reminders. The channel must exist before show() on API 26 and up; creating it
 * again is harmless.
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "workout_reminders";

    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Workout Reminders",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Reminders 30 minutes before a scheduled workout");
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public static void show(Context context, int notificationId, String title, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // Without POST_NOTIFICATIONS (API 33 and up) the system drops the notification.
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }
}
