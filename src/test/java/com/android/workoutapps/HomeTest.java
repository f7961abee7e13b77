/*
 * Robolectric tests that drive Homepage, the points dialog, Progresspage and the bottom bar. Each
 * test signs up a user, seeds user fields or Progress documents, opens a screen, and checks texts,
 * colours, visibility and which activity starts next. The ring helper draws the BMI ring into an
 * off-screen canvas, so the arc's sweep and paint can be read from the shadow canvas. daysAgo and
 * progressEntry place workouts on chosen calendar days for the streak and weekly checks.
 */
package com.android.workoutapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** J5 home, J6 redeeming points, J12 progress, J15 the bottom bar. */
public class HomeTest extends ScreenTest {

    /** The ring's arc as drawn: its sweep in degrees and its colour. */
    private static ShadowCanvas.ArcPaintHistoryEvent ring(Homepage home) {
        // A 100 by 100 bitmap is enough, since only the recorded arc calls are read, not the
        // pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        home.findViewById(R.id.bmiRing).draw(canvas);
        // Index 1 is the second arc drawn: CircularProgressView draws the full track first and the
        // progress arc second.
        return shadowOf(canvas).getDrawnArc(1);
    }

    private void progressEntry(Calendar when, int minutes, double kcal) {
        // Each entry belongs to the signed-in uid; completedAt decides which day and week it
        // counts toward.
        db.collection("Progress").add(fields("userId", uid, "durationMin", minutes, "kcal", kcal,
                "completedAt", new Timestamp(when.getTime())));
    }

    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        // Fixing the time at 00:30 before stepping back keeps every entry inside its target
        // calendar day, whatever time the test runs.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 30);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    private static boolean unlocked(Activity page, int containerId) {
        // A milestone counts as unlocked when its container background was inflated from
        // bg_milestone_active.
        return shadowOf(page.findViewById(containerId).getBackground()).getCreatedFromResId() == R.drawable.bg_milestone_active;
    }

    @Test
    public void homeShowsTheUserAfterTheOnboarding() {
        signUp("Aisyah");
        setUser(fields("bmi", 26.1, "bmiCategory", "Overweight", "fitnessGoal", "Muscle Gain"));
        Homepage home = open(Homepage.class);

        assertEquals("WELCOME, AISYAH", text(home, R.id.tvWelcome));
        assertEquals("26.1", text(home, R.id.tvBmiValue));
        TextView category = home.findViewById(R.id.tvBmiCategory);
        assertEquals("Overweight", category.getText().toString());
        int orange = ContextCompat.getColor(home, R.color.orange_fire);
        assertEquals(orange, category.getCurrentTextColor());
        assertEquals(orange, ring(home).paint.getColor());
        // The ring maps BMI 15 to 40 onto 0 to 360 degrees, so 26.1 gives 360 × 11.1 / 25 ≈ 159.8
        // degrees.
        assertEquals(360f * (26.1f - 15f) / 25f, ring(home).sweepAngle, 0.01f);
        assertEquals("MUSCLE GAIN", text(home, R.id.tvGoalPill));
        assertEquals(View.GONE, home.findViewById(R.id.ivCrownHome).getVisibility());
        assertEquals("0", text(home, R.id.tvScheduledCount));
        assertEquals("0", text(home, R.id.tvPointCount));
        // With nothing scheduled, the dot still shows, and the bell lists a single prompt to
        // schedule a workout.
        assertEquals(View.VISIBLE, home.findViewById(R.id.notificationDot).getVisibility());

        click(home, R.id.btnNotification);
        AlertDialog bell = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You haven't scheduled any workouts yet. Head to Schedule to add one.",
                bell.getListView().getAdapter().getItem(0).toString());

        click(home, R.id.cardMyProgress);
        next(home, Progresspage.class);
        click(home, R.id.cardScheduled);
        next(home, ScheduleActivity.class);

        // Reopening after setting isPremium checks that the crown follows that field.
        setUser(fields("isPremium", true));
        assertEquals(View.VISIBLE, open(Homepage.class).findViewById(R.id.ivCrownHome).getVisibility());
    }

    @Test
    public void categoryColourAndRingFollowTheBands() {
        signUp("Ali");
        // bmiCategory is blank in every case, so the label must come from the BMI value. The sweep
        // is (bmi − 15) / 25 × 360, held within 0 to 360: 18.5 gives 50.4, 25 gives 144, 30 gives
        // 216, 14 gives 0 and 41 gives 360. The values 18.5, 25 and 30 also show that each band
        // starts at its lower edge.
        Object[][] cases = {{14.0, "Underweight", R.color.blue_calendar, 0f}, {18.5, "Normal", R.color.lime, 50.4f},
                {25.0, "Overweight", R.color.orange_fire, 144f}, {30.0, "Obese", R.color.red_obese, 216f},
                {41.0, "Obese", R.color.red_obese, 360f}};
        for (Object[] c : cases) {
            setUser(fields("bmi", c[0], "bmiCategory", ""));
            Homepage home = open(Homepage.class);
            assertEquals(c[1], text(home, R.id.tvBmiCategory));
            assertEquals(ContextCompat.getColor(home, (Integer) c[2]), ring(home).paint.getColor());
            assertEquals((Float) c[3], ring(home).sweepAngle, 0.01f);
        }
    }

    @Test
    public void redeemingAtFullPointsResetsThemToZero() {
        signUp("Ali");
        // 149 is one short of the 150 the button asks for, so redeem must leave the same dialog on
        // top and open no confirmation.
        setUser(fields("points", 149));
        Homepage home = open(Homepage.class);
        click(home, R.id.cardPoint);
        Dialog points = ShadowDialog.getLatestDialog();
        assertEquals("REDEEM (perlu 150 mata)", text(points.getWindow().getDecorView(), R.id.btnRedeemPoint));
        points.findViewById(R.id.btnRedeemPoint).performClick();
        idle();
        assertEquals(points, ShadowDialog.getLatestDialog());
        points.dismiss();

        setUser(fields("points", 150));
        home = open(Homepage.class);
        assertEquals("150", text(home, R.id.tvPointCount));
        click(home, R.id.cardPoint);
        points = ShadowDialog.getLatestDialog();
        View fill = points.findViewById(R.id.gaugeFill);
        // At 150 the fill is as wide as its parent, meaning a full gauge; the width above zero
        // rules out both widths being zero.
        assertTrue(fill.getLayoutParams().width > 0);
        assertEquals(((View) fill.getParent()).getWidth(), fill.getLayoutParams().width);
        assertEquals("REDEEM SEKARANG", text(points.getWindow().getDecorView(), R.id.btnRedeemPoint));
        points.findViewById(R.id.btnRedeemPoint).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("SAHKAN", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming writes 0 to the user's points, and the count on the already open home screen
        // updates too.
        assertEquals(Long.valueOf(0), user().getLong("points"));
        assertEquals("0", text(home, R.id.tvPointCount));
    }

    @Test
    public void progressShowsTotalsStreakThisWeekAndMilestones() {
        signUp("Ali");
        Calendar monday = Calendar.getInstance();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Hour 10 is set while minutes keep their current value; the evening entry differs only by
        // hour.
        monday.set(Calendar.HOUR_OF_DAY, 10);
        progressEntry(monday, 30, 100);
        Calendar mondayEvening = (Calendar) monday.clone();
        mondayEvening.set(Calendar.HOUR_OF_DAY, 18);
        progressEntry(mondayEvening, 0, 50.9);
        Calendar wednesday = (Calendar) monday.clone();
        wednesday.add(Calendar.DAY_OF_MONTH, 2);
        progressEntry(wednesday, 45, 200);
        Calendar sundayBefore = (Calendar) monday.clone();
        sundayBefore.add(Calendar.DAY_OF_MONTH, -1);
        sundayBefore.set(Calendar.HOUR_OF_DAY, 23);
        progressEntry(sundayBefore, 20, 400);

        Progresspage page = open(Progresspage.class);
        View root = page.getWindow().getDecorView();
        // Total kcal is 100 + 50.9 + 200 + 400 = 750.9, shown as 750, so the fraction is dropped.
        // The average takes 95 minutes over the three non-zero entries, about 31.7, shown as 32.
        // Sunday and Monday make the 2-day streak. The week starting Monday leaves out Sunday,
        // giving 350 kcal and 75 minutes.
        assertEquals("4", text(root, R.id.tvTotalWorkouts));
        assertEquals("750", text(root, R.id.tvCaloriesBurned));
        assertEquals("32 min", text(root, R.id.tvAvgDuration));
        assertEquals("2 days", text(root, R.id.tvBestStreak));
        assertEquals("350", text(root, R.id.tvWeeklyKcalTotal));
        assertEquals("75", text(root, R.id.tvWeeklyMinTotal));
        assertEquals("4 workouts completed", text(root, R.id.tvMilestoneSubtitle1));
        assertTrue(!unlocked(page, R.id.milestoneContainer1));
    }

    @Test
    public void milestonesUnlockAtTheirThresholds() {
        signUp("Ali");
        // Twelve entries today at 416 kcal total 4992 kcal: enough for milestone 1 but not for 3
        // or 4, and a streak of one day.
        for (int i = 0; i < 12; i++) progressEntry(daysAgo(0), 10, 416);
        Progresspage page = open(Progresspage.class);
        assertTrue(unlocked(page, R.id.milestoneContainer1));
        assertTrue(!unlocked(page, R.id.milestoneContainer3));
        assertTrue(!unlocked(page, R.id.milestoneContainer4));
        assertEquals("1 day", text(page, R.id.tvBestStreak));

        // Eight 1-kcal entries bring today's kcal to exactly 5000 and the count to 27. Days 1 to 6
        // extend the streak to 7, and the day-8 entry sits past a gap at day 7, so it does not
        // lengthen it.
        for (int i = 0; i < 8; i++) progressEntry(daysAgo(0), 10, 1);
        for (int day = 1; day <= 6; day++) progressEntry(daysAgo(day), 10, 0);
        progressEntry(daysAgo(8), 10, 0);
        page = open(Progresspage.class);
        assertEquals("7 days", text(page, R.id.tvBestStreak));
        assertEquals("Streak goal reached!", text(page, R.id.tvMilestoneSubtitle2));
        assertTrue(unlocked(page, R.id.milestoneContainer2));
        assertTrue(unlocked(page, R.id.milestoneContainer3));
        assertTrue(unlocked(page, R.id.milestoneContainer4));
    }

    @Test
    public void everyBottomBarTabOpensItsScreen() {
        signUp("Ali");
        Object[][] screens = {{Homepage.class, R.id.navHome}, {HomeWorkout.class, R.id.navWorkout},
                {ScheduleActivity.class, R.id.navSchedule}, {ProfileActivity.class, R.id.navProfile},
                {Progresspage.class, R.id.navHome}};
        Object[][] tabs = {{R.id.navWorkout, HomeWorkout.class}, {R.id.navSchedule, ScheduleActivity.class},
                {R.id.navProfile, ProfileActivity.class}, {R.id.navAr, QrScanActivity.class}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity page = open((Class<? extends Activity>) screen[0]);
            int lime = ContextCompat.getColor(page, R.color.lime);
            for (int tab : new int[]{R.id.navHome, R.id.navWorkout, R.id.navSchedule, R.id.navProfile}) {
                // Child 1 of each tab is read as its label, which is lime only on the active tab.
                TextView label = (TextView) ((ViewGroup) page.findViewById(tab)).getChildAt(1);
                assertEquals(tab == (Integer) screen[1], label.getCurrentTextColor() == lime);
            }
            // Cleared first, so each getNextStartedActivity below sees only the activity started
            // by the click just made.
            shadowOf(page).clearNextStartedActivities();
            for (Object[] tab : tabs) {
                click(page, (Integer) tab[0]);
                Intent opened = shadowOf(page).getNextStartedActivity();
                if (tab[0].equals(screen[1])) {
                    // Tapping the current screen's own tab starts nothing.
                    assertNull(opened);
                } else {
                    assertEquals(((Class<?>) tab[1]).getName(), opened.getComponent().getClassName());
                }
            }
            click(page, R.id.navHome);
            // Home from any other screen finishes that screen, while Homepage stays open.
            assertEquals(!(page instanceof Homepage), page.isFinishing());
        }
    }
}
