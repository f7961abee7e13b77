/*
 * Tests the schedule screen end to end: the profile-based suggestion card, picking a day and a
 * time slot, saving, editing and deleting sessions, completing them for points, the history
 * dialog, and reminder alarms. Each test signs up a fresh user, writes profile fields with
 * setUser, and starts ScheduleActivity with a fixed exercise. Results are read back from the
 * user's Firestore subcollections and from the Robolectric alarm and notification shadows.
 * Reminders are expected 30 minutes before each slot's on-time window: 05:30 for Morning, 11:30
 * for Afternoon and 17:30 for Evening.
 */
package com.android.workoutapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J9 scheduling a workout, J10 editing, deleting and completing sessions, J11 reminders. */
public class ScheduleTest extends ScreenTest {

    /**
     * Shadow of the system AlarmManager, used to inspect and fire the reminder alarms that the
     * screen schedules.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(AlarmManager.class));
    }

    /**
     * The extras stand in for a chosen exercise: id "sq", title "Squats", 20 minutes and 150 kcal.
     * Only the level varies between tests, and it sets the points a completion earns.
     */
    private ScheduleActivity schedule(String level) {
        Intent intent = new Intent(app(), ScheduleActivity.class)
                .putExtra(ScheduleActivity.EXTRA_EXERCISE_ID, "sq")
                .putExtra(ScheduleActivity.EXTRA_EXERCISE_TITLE, "Squats")
                .putExtra(ScheduleActivity.EXTRA_EXERCISE_LEVEL, level)
                .putExtra(ScheduleActivity.EXTRA_EXERCISE_DURATION, 20)
                .putExtra(ScheduleActivity.EXTRA_EXERCISE_KCAL, 150);
        ScheduleActivity page = start(ScheduleActivity.class, intent);
        // Lets the Firestore reads that the activity starts deliver their results before any
        // assertion.
        idle();
        return page;
    }

    private List<DocumentSnapshot> docs(String sub) {
        List<DocumentSnapshot> out = new ArrayList<>();
        // getResult is called straight after get(), so this read only works when the query task
        // has already completed by then.
        for (QueryDocumentSnapshot d : db.collection("users").document(uid).collection(sub).get().getResult()) out.add(d);
        return out;
    }

    /** Shows next month and picks its day 15, always ahead. */
    private static void pickDay15(ScheduleActivity page) {
        click(page, R.id.btnNextMonth);
        ViewGroup grid = page.findViewById(R.id.gridCalendarDays);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every cell whose text is "15" is clicked. The grid is assumed to show each day
            // number of the month once.
            if (((TextView) grid.getChildAt(i)).getText().toString().equals("15")) grid.getChildAt(i).performClick();
        }
    }

    /** Picks day 15 of next month and a slot, then saves. */
    private static Calendar addNextMonth(ScheduleActivity page, int slotId) {
        pickDay15(page);
        click(page, slotId);
        click(page, R.id.btnSaveSchedule);
        // Mirrors the day the UI picked: one month ahead, day 15. The time of day is left as now,
        // and at() zeroes it where exact times are compared.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 15);
        return day;
    }

    private static long at(Calendar day, int hour, int minute) {
        // Cloning keeps the caller's Calendar unchanged, so one day can be reused for several
        // times. For example, at(day, 17, 30) gives 17:30:00.000 on that day in the default time
        // zone.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static View session(ScheduleActivity page, int index, int buttonId) {
        // Finds the button in the index-th row of the session list, with rows in the order the
        // screen lays them out.
        return ((ViewGroup) page.findViewById(R.id.scheduleListContainer)).getChildAt(index).findViewById(buttonId);
    }

    @Test
    public void aWorkoutIsScheduledOnAFutureDayWithItsReminder() {
        signUp("Ali");
        setUser(fields("fitnessGoal", "Muscle Gain", "experienceLevel", "Intermediate", "trainingFrequency", "4-5", "bmiCategory", "Underweight"));
        // Muscle Gain with frequency "4-5" must show a calorie-surplus line and 4 days a week. The
        // Squats exercise gets the Evening slot.
        ScheduleActivity page = schedule("Expert");
        String suggestion = text(page, R.id.tvSuggestionText);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cardSuggestion).getVisibility());
        assertTrue(suggestion.contains("Matlamat: Muscle Gain · Tahap: Intermediate"));
        assertTrue(suggestion.contains("\"Squats\": Evening"));
        assertTrue(suggestion.contains("Surplus kalori"));
        assertTrue(suggestion.contains("4 hari/minggu"));

        // Saving before a day is picked must be refused with a toast.
        click(page, R.id.btnSaveSchedule);
        assertEquals("Sila pilih tarikh dahulu", toast());
        click(page, R.id.btnPrevMonth);
        ViewGroup grid = page.findViewById(R.id.gridCalendarDays);
        // The previous month lies wholly in the past, so none of its day cells may be clickable.
        for (int i = 0; i < grid.getChildCount(); i++) assertFalse(grid.getChildAt(i).hasOnClickListeners());
        click(page, R.id.btnNextMonth);
        pickDay15(page);
        click(page, R.id.btnSaveSchedule);
        assertEquals("Sila pilih waktu (Morning/Afternoon/Evening)", toast());
        click(page, R.id.btnEvening);
        // Going back two months from the picked day's month must drop the picked day, so the save
        // is refused again and nothing is written.
        click(page, R.id.btnPrevMonth);
        click(page, R.id.btnPrevMonth);
        click(page, R.id.btnSaveSchedule);
        assertEquals("a day picked in another month is not kept", "Sila pilih tarikh dahulu", toast());
        assertTrue(docs("scheduleSessions").isEmpty());
        click(page, R.id.btnNextMonth);

        Calendar day = addNextMonth(page, R.id.btnEvening);
        DocumentSnapshot saved = docs("scheduleSessions").get(0);
        assertEquals("Squats", saved.getString("exerciseName"));
        assertEquals("Evening", saved.getString("time"));
        // The month is stored 0-based as Calendar.MONTH gives it, so it is compared against the
        // same field.
        assertEquals(Long.valueOf(day.get(Calendar.MONTH)), saved.getLong("month"));
        assertTrue(saved.getString("label").endsWith(", " + new java.text.SimpleDateFormat("MMM d", java.util.Locale.ENGLISH).format(day.getTime()) + " · Evening"));
        // An Evening session is reminded at 17:30 on its day.
        assertEquals(at(day, 17, 30), alarms().getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals("Squats", ((TextView) session(page, 0, R.id.txtSessionExerciseName)).getText().toString());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        // Firing the alarm must post the reminder notification, naming the exercise and the slot.
        alarms().fireAlarm(alarm);
        idle();
        Notification posted = shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Squats is coming up this evening!", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Workout Reminder", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_notification, posted.getSmallIcon().getResId());
    }

    @Test
    public void theSuggestionAddsSessionsByFrequencyInDateOrder() {
        signUp("Ali");
        // Each pair is a training frequency and the number of sessions the suggestion adds. An
        // empty frequency falls back to 3.
        String[][] cases = {{"2-3", "2"}, {"4-5", "4"}, {"6-7", "6"}, {"", "3"}};
        int total = 0;
        for (String[] c : cases) {
            setUser(fields("trainingFrequency", c[0], "fitnessGoal", "Weight Loss"));
            ScheduleActivity page = schedule("Beginner");
            click(page, R.id.btnApplySuggestion);
            assertEquals(c[1] + " sesi berjaya dijadualkan", toast());
            // Sessions accumulate across the four screens, so the counts grow 2, 6, 12, 15, and
            // the list must show all of them.
            total += Integer.parseInt(c[1]);
            assertEquals(total, docs("scheduleSessions").size());
            ViewGroup list = page.findViewById(R.id.scheduleListContainer);
            assertEquals(total, list.getChildCount());
        }
        for (DocumentSnapshot d : docs("scheduleSessions")) assertEquals("Morning", d.getString("time"));
        // A fresh screen reloads every session, so the order checked below comes from loading, not
        // from insertion.
        ScheduleActivity page = schedule("Beginner");
        long previous = 0;
        for (int i = 0; i < total; i++) {
            String label = ((TextView) session(page, i, R.id.txtSessionDate)).getText().toString();
            long when = 0;
            for (DocumentSnapshot d : docs("scheduleSessions")) {
                // Encodes a date as one comparable number. For example, year Y, month 11, day 3
                // gives Y*10000 + 1103, so later dates give larger numbers. If two sessions share
                // a label, the last one matched wins.
                if (d.getString("label").equals(label)) when = d.getLong("year") * 10000 + d.getLong("month") * 100 + d.getLong("day");
            }
            assertTrue(when >= previous);
            previous = when;
        }
    }

    @Test
    public void aSessionIsEditedThenDeletedWithItsAlarm() {
        signUp("Ali");
        ScheduleActivity page = schedule("Beginner");
        addNextMonth(page, R.id.btnEvening);
        session(page, 0, R.id.btnEditSession).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.btnEditPickDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar moved = Calendar.getInstance();
        moved.add(Calendar.MONTH, 2);
        moved.set(Calendar.DAY_OF_MONTH, 3);
        // Moves the session to the 3rd of the month two ahead. The dialog's positive button
        // applies the date.
        picker.updateDate(moved.get(Calendar.YEAR), moved.get(Calendar.MONTH), 3);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        edit.findViewById(R.id.btnEditMorning).performClick();
        edit.findViewById(R.id.btnSaveEditChanges).performClick();
        idle();

        DocumentSnapshot saved = docs("scheduleSessions").get(0);
        assertEquals("Morning", saved.getString("time"));
        assertEquals(Long.valueOf(moved.get(Calendar.MONTH)), saved.getLong("month"));
        assertEquals(Long.valueOf(3), saved.getLong("day"));
        // The edit must replace the old alarm, not add a second one. The new alarm is for Morning,
        // at 05:30 on the new day.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(at(moved, 5, 30), alarms().getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals("Perubahan disimpan", toast());

        session(page, 0, R.id.btnEditSession).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteExercise).performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting goes through a confirmation dialog whose positive button reads "PADAM". Only
        // confirming removes the document, the alarm and the list row.
        assertEquals("PADAM", confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(docs("scheduleSessions").isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.scheduleListContainer)).getChildCount());
    }

    @Test
    public void completingEarnsCappedPointsAndWritesHistory() {
        signUp("Ali");
        // Points start 15 below the cap of 150. An Expert session is worth 20, so 135 + 20 is
        // clipped to 150 and earns only 15.
        setUser(fields("points", 135));
        ScheduleActivity page = schedule("Expert");
        for (int i = 0; i < 3; i++) addNextMonth(page, R.id.btnMorning);

        session(page, 0, R.id.btnCompleteSession).performClick();
        idle();
        assertEquals("Selesai! +15 point", toast());
        assertEquals(Long.valueOf(150), user().getLong("points"));
        // At the cap, a second completion must still succeed but earn nothing, and the points stay
        // at 150.
        session(page, 0, R.id.btnCompleteSession).performClick();
        idle();
        assertEquals("Selesai! (point dah maksimum - tebus dulu di Homepage)", toast());
        assertEquals(Long.valueOf(150), user().getLong("points"));

        // Each completion removes its session and alarm, so of the three saved sessions one
        // remains, with its one alarm.
        assertEquals(1, docs("scheduleSessions").size());
        assertEquals(1, alarms().getScheduledAlarms().size());
        List<DocumentSnapshot> history = docs("exerciseHistory");
        assertEquals(2, history.size());
        long earned = 0;
        for (DocumentSnapshot h : history) {
            earned += h.getLong("pointsEarned");
            // The sessions are next month, not today, so no completion can fall in an on-time
            // window.
            assertEquals(Boolean.FALSE, h.getBoolean("wasOnTime"));
        }
        assertEquals(15, earned);
        // Each completion also writes one Progress document for the user.
        assertEquals(2, db.collection("Progress").whereEqualTo("userId", uid).get().getResult().size());
    }

    @Test
    public void pointsByLevelAndTheOnTimeWindows() {
        signUp("Ali");
        Calendar today = Calendar.getInstance();
        int hour = today.get(Calendar.HOUR_OF_DAY);
        // The last session has neither level nor slot, to test the defaults: it earns 10 points
        // like Beginner and is never on time.
        String[][] sessions = {{"Beginner", "Morning"}, {"Intermediate", "Afternoon"}, {"Expert", "Evening"}, {null, null}};
        for (String[] s : sessions) {
            db.collection("users").document(uid).collection("scheduleSessions").add(fields("exerciseName", "Squats",
                    "exerciseLevel", s[0], "time", s[1], "year", today.get(Calendar.YEAR), "month", today.get(Calendar.MONTH),
                    "day", today.get(Calendar.DAY_OF_MONTH), "label", "Today"));
        }
        ScheduleActivity page = schedule("Beginner");
        for (int i = 0; i < sessions.length; i++) {
            // Row 0 is clicked each time because each completed session leaves the list. The
            // points sum does not depend on which session comes first.
            session(page, 0, R.id.btnCompleteSession).performClick();
            idle();
        }
        // Beginner 10, Intermediate 15 and Expert 20, with a missing level counted as 10.
        assertEquals(Long.valueOf(10 + 15 + 20 + 10), user().getLong("points"));
        Map<String, Boolean> onTime = new HashMap<>();
        for (DocumentSnapshot h : docs("exerciseHistory")) onTime.put(h.getString("scheduledSlot"), h.getBoolean("wasOnTime"));
        // The windows are Morning 06:00–10:00, Afternoon 12:00–16:00 and Evening 18:00–22:00, with
        // the end hour excluded. The expected values come from the hour read before the sessions
        // were completed.
        assertEquals(hour >= 6 && hour < 10, onTime.get("Morning"));
        assertEquals(hour >= 12 && hour < 16, onTime.get("Afternoon"));
        assertEquals(hour >= 18 && hour < 22, onTime.get("Evening"));
        // HashMap accepts the null slot of the fourth session as a key.
        assertEquals(Boolean.FALSE, onTime.get(null));
    }

    @Test
    public void historyListsNewestFirstWithItsGlyph() {
        signUp("Ali");
        // The older entry is on time and has a slot and a date. The newer one has neither, so the
        // two rows differ in every checked field.
        db.collection("users").document(uid).collection("exerciseHistory").add(fields("exerciseName", "Old",
                "completedAt", 1000L, "wasOnTime", true, "scheduledSlot", "Morning", "scheduledDate", "Mon, Jan 5 · Morning"));
        db.collection("users").document(uid).collection("exerciseHistory").add(fields("exerciseName", "New",
                "completedAt", 2000L, "wasOnTime", false));
        ScheduleActivity page = schedule("Beginner");
        click(page, R.id.btnShowHistory);
        Dialog history = ShadowDialog.getLatestDialog();
        ViewGroup rows = history.findViewById(R.id.historyListContainer);
        assertEquals(2, rows.getChildCount());
        // The rows are ordered by completedAt with the newest first, so the entry at 2000 comes
        // before the one at 1000.
        assertEquals("New", ((TextView) rows.getChildAt(0).findViewById(R.id.tvHistoryExerciseName)).getText().toString());
        // The date line is the slot and the stored scheduledDate, joined by " · ".
        assertEquals("Morning · Mon, Jan 5 · Morning", ((TextView) rows.getChildAt(1).findViewById(R.id.tvHistorySessionDate)).getText().toString());
        // A late entry shows the alert triangle, and an on-time entry shows the check circle.
        assertEquals(R.drawable.ic_alert_triangle, shadowOf(((android.widget.ImageView) rows.getChildAt(0).findViewById(R.id.ivHistoryStatusGlyph)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_check_circle, shadowOf(((android.widget.ImageView) rows.getChildAt(1).findViewById(R.id.ivHistoryStatusGlyph)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, history.findViewById(R.id.tvHistoryEmpty).getVisibility());
    }

    @Test
    public void remindersSkipPastSessionsAndUsersWhoTurnedThemOff() {
        signUp("Ali");
        Calendar now = Calendar.getInstance();
        // January 1 of last year is already past, so no alarm may be scheduled.
        ReminderScheduler.schedule(app(), "past", "Squats", now.get(Calendar.YEAR) - 1, 0, 1, "Evening");
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        db.collection("users").document(uid).collection("scheduleSessions").add(fields("exerciseName", "Squats",
                "time", "Afternoon", "year", next.get(Calendar.YEAR), "month", next.get(Calendar.MONTH), "day", next.get(Calendar.DAY_OF_MONTH)));
        // With reminders switched off in the profile, rescheduling must set no alarm. Once they
        // are switched back on, the same call must set the Afternoon alarm at 11:30.
        setUser(fields("remindersEnabled", false));
        ReminderScheduler.rescheduleAllUpcoming(app());
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        setUser(fields("remindersEnabled", true));
        ReminderScheduler.rescheduleAllUpcoming(app());
        idle();
        assertEquals(at(next, 11, 30), alarms().getScheduledAlarms().get(0).getTriggerAtMs());

        // A broadcast with no extras must still post a notification, with generic text instead of
        // an exercise name.
        app().sendBroadcast(new Intent(app(), ReminderReceiver.class));
        idle();
        Notification plain = shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Your workout is coming up!", plain.extras.getString(Notification.EXTRA_TEXT));
    }
}
