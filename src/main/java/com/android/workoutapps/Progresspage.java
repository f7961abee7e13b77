/*
 * Builds read-only workout statistics for the signed-in user from the documents in the Progress
 * collection whose userId matches theirs. loadProgress runs the query on create and again on every
 * resume. onProgressLoaded turns each document that has a completedAt timestamp into a
 * ProgressEntry, and applyStats derives every figure on screen from that one list: totals, average
 * duration, best streak, Monday-to-Sunday bar charts and four milestone states. With no user, or
 * when the query fails, applyEmptyState sends an empty list down the same path, so the views show
 * zero values instead of layout defaults.
 */
package com.android.workoutapps;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Progress Screen. Read-only: one-time stats + calendar-week bar charts
 * powered by the custom BarChartView, plus 4 milestones whose unlocked
 * state is computed from the user's stored Progress entries.
 *
 * Charts use the current calendar week (Monday -> Sunday).
 */
public class Progresspage extends AppCompatActivity {

    /**
     * The labels are indexed by the day bucket from applyWeeklyCharts, where index 0 is Monday.
     */
    private static final String[] DAY_LABELS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    private FirebaseFirestore db;
    private FirebaseAuth auth;

    private TextView tvTotalWorkouts, tvCaloriesBurned, tvAvgDuration, tvBestStreak;
    private TextView tvWeeklyKcalTotal, tvWeeklyMinTotal;
    private BarChartView chartCalories, chartDuration;

    private View milestoneContainer1, milestoneContainer2, milestoneContainer3, milestoneContainer4;
    private View milestoneIcon1, milestoneIcon2, milestoneIcon3, milestoneIcon4;
    private TextView tvMilestoneSubtitle1, tvMilestoneSubtitle2, tvMilestoneSubtitle3, tvMilestoneSubtitle4;

    /**
     * Holds one record per Progress document. A missing durationMin or kcal is stored as 0.
     */
    private static class ProgressEntry {
        Calendar completedAt;
        int durationMin;
        int kcal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progresspage);

        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        tvTotalWorkouts = findViewById(R.id.tvTotalWorkouts);
        tvCaloriesBurned = findViewById(R.id.tvCaloriesBurned);
        tvAvgDuration = findViewById(R.id.tvAvgDuration);
        tvBestStreak = findViewById(R.id.tvBestStreak);
        tvWeeklyKcalTotal = findViewById(R.id.tvWeeklyKcalTotal);
        tvWeeklyMinTotal = findViewById(R.id.tvWeeklyMinTotal);
        chartCalories = findViewById(R.id.chartCalories);
        chartDuration = findViewById(R.id.chartDuration);

        milestoneContainer1 = findViewById(R.id.milestoneContainer1);
        milestoneContainer2 = findViewById(R.id.milestoneContainer2);
        milestoneContainer3 = findViewById(R.id.milestoneContainer3);
        milestoneContainer4 = findViewById(R.id.milestoneContainer4);
        milestoneIcon1 = findViewById(R.id.milestoneIcon1);
        milestoneIcon2 = findViewById(R.id.milestoneIcon2);
        milestoneIcon3 = findViewById(R.id.milestoneIcon3);
        milestoneIcon4 = findViewById(R.id.milestoneIcon4);
        tvMilestoneSubtitle1 = findViewById(R.id.tvMilestoneSubtitle1);
        tvMilestoneSubtitle2 = findViewById(R.id.tvMilestoneSubtitle2);
        tvMilestoneSubtitle3 = findViewById(R.id.tvMilestoneSubtitle3);
        tvMilestoneSubtitle4 = findViewById(R.id.tvMilestoneSubtitle4);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // Bottom nav — highlight Home as the active tab.
        BottomNavHelper.setup(this, R.id.navHome);
        findViewById(R.id.navHome).setOnClickListener(v -> finish());
        findViewById(R.id.navWorkout).setOnClickListener(v ->
                startActivity(new Intent(this, HomeWorkout.class)));
        findViewById(R.id.navSchedule).setOnClickListener(v ->
                startActivity(new Intent(this, ScheduleActivity.class)));
        findViewById(R.id.navProfile).setOnClickListener(v ->
                startActivity(new Intent(this, ProfileActivity.class)));
        findViewById(R.id.navAr).setOnClickListener(v ->
                startActivity(new Intent(this, QrScanActivity.class)));

        loadProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadProgress(); // refresh when returning to this screen
    }

    private void loadProgress() {
        if (auth.getCurrentUser() == null) {
            applyEmptyState();
            return;
        }
        String uid = auth.getCurrentUser().getUid();

        // The only filter is equality on userId, with no ordering or limit, so every entry the
        // user has is fetched on each load.
        db.collection("Progress")
                .whereEqualTo("userId", uid)
                .get()
                .addOnSuccessListener(this::onProgressLoaded)
                .addOnFailureListener(e -> {
                    Log.e("Progresspage", "Gagal load Progress collection", e);
                    applyEmptyState();
                });
    }

    private void onProgressLoaded(QuerySnapshot snapshot) {
        List<ProgressEntry> entries = new ArrayList<>();
        for (DocumentSnapshot doc : snapshot.getDocuments()) {
            Timestamp ts = doc.getTimestamp("completedAt");
            // Documents without completedAt are skipped entirely, so they count toward no total,
            // chart or streak.
            if (ts == null) continue;

            ProgressEntry entry = new ProgressEntry();
            entry.completedAt = Calendar.getInstance();
            entry.completedAt.setTime(ts.toDate());

            Long durationLong = doc.getLong("durationMin");
            entry.durationMin = durationLong != null ? durationLong.intValue() : 0;

            Double kcal = doc.getDouble("kcal");
            // kcal is read as a Double and truncated toward zero, so 120.9 becomes 120.
            entry.kcal = kcal != null ? kcal.intValue() : 0;

            entries.add(entry);
        }
        applyStats(entries);
    }

    private void applyEmptyState() {
        applyStats(new ArrayList<>());
    }

    private void applyStats(List<ProgressEntry> entries) {
        int totalWorkouts = entries.size();
        int totalKcal = 0;
        long totalDurationForAvg = 0;
        int entriesWithDuration = 0;
        for (ProgressEntry e : entries) {
            totalKcal += e.kcal;
            // The average covers only entries with a positive duration. For durations 30, 0 and 45
            // it is 75 / 2 = 37.5, which rounds to "38 min", while the total workout count is
            // still 3.
            if (e.durationMin > 0) {
                totalDurationForAvg += e.durationMin;
                entriesWithDuration++;
            }
        }
        int avgDuration = entriesWithDuration > 0
                ? Math.round((float) totalDurationForAvg / entriesWithDuration) : 0;
        int bestStreak = computeBestStreakDays(entries);

        tvTotalWorkouts.setText(String.valueOf(totalWorkouts));
        tvCaloriesBurned.setText(formatNumber(totalKcal));
        tvAvgDuration.setText(entriesWithDuration > 0 ? avgDuration + " min" : "--");
        // Only a streak of exactly 1 uses the singular, so an empty list shows "0 days".
        tvBestStreak.setText(bestStreak + (bestStreak == 1 ? " day" : " days"));

        applyWeeklyCharts(entries);
        // Milestones 3 and 4 use only this calendar month's entries, so they can switch back to
        // locked when a new month starts.
        applyMilestones(totalWorkouts, bestStreak, currentMonthKcal(entries), currentMonthWorkoutCount(entries));
    }

    private int currentMonthKcal(List<ProgressEntry> entries) {
        Calendar now = Calendar.getInstance();
        int total = 0;
        for (ProgressEntry e : entries) {
            if (isSameMonth(e.completedAt, now)) total += e.kcal;
        }
        return total;
    }

    private int currentMonthWorkoutCount(List<ProgressEntry> entries) {
        Calendar now = Calendar.getInstance();
        int count = 0;
        for (ProgressEntry e : entries) {
            if (isSameMonth(e.completedAt, now)) count++;
        }
        return count;
    }

    /**
     * Compares year and month in each Calendar's own time zone. Every caller passes default-zone
     * instances from Calendar.getInstance.
     */
    private boolean isSameMonth(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    // Mon-Sun buckets for the current calendar week.
    private void applyWeeklyCharts(List<ProgressEntry> entries) {
        float[] weeklyKcal = new float[7];
        float[] weeklyDuration = new float[7];

        Calendar startOfWeek = Calendar.getInstance();
        // The first day of the week is set to Monday before DAY_OF_WEEK, so on a Sunday the start
        // moves back six days to this week's Monday rather than forward.
        startOfWeek.setFirstDayOfWeek(Calendar.MONDAY);
        startOfWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        startOfWeek.set(Calendar.HOUR_OF_DAY, 0);
        startOfWeek.set(Calendar.MINUTE, 0);
        startOfWeek.set(Calendar.SECOND, 0);
        startOfWeek.set(Calendar.MILLISECOND, 0);
        Calendar endOfWeek = (Calendar) startOfWeek.clone();
        // endOfWeek is exclusive, exactly seven days after Monday midnight. Adding to DAY_OF_YEAR
        // rolls over into the next year correctly.
        endOfWeek.add(Calendar.DAY_OF_YEAR, 7);

        for (ProgressEntry e : entries) {
            if (e.completedAt.before(startOfWeek) || !e.completedAt.before(endOfWeek)) continue;
            long diffMs = e.completedAt.getTimeInMillis() - startOfWeek.getTimeInMillis();
            // Elapsed milliseconds divided by 86,400,000 give the day bucket. For example,
            // Wednesday 18:00 is 2 days 18 hours after Monday 00:00, which gives index 2. The
            // guard below keeps the index inside the seven-slot arrays.
            int dayIndex = (int) (diffMs / (24L * 60L * 60L * 1000L));
            if (dayIndex < 0 || dayIndex > 6) continue;
            weeklyKcal[dayIndex] += e.kcal;
            weeklyDuration[dayIndex] += e.durationMin;
        }

        // Calories are drawn in orange and duration in blue, with the same Monday-first labels on
        // both charts.
        chartCalories.setData(weeklyKcal, DAY_LABELS, Color.parseColor("#FF8A00"));
        chartDuration.setData(weeklyDuration, DAY_LABELS, Color.parseColor("#4D9FFF"));

        int weeklyKcalTotal = 0;
        int weeklyMinTotal = 0;
        // Each int += float step converts back to int. The bucket values are sums of whole
        // numbers, so nothing is lost.
        for (float v : weeklyKcal) weeklyKcalTotal += v;
        for (float v : weeklyDuration) weeklyMinTotal += v;
        tvWeeklyKcalTotal.setText(formatNumber(weeklyKcalTotal));
        tvWeeklyMinTotal.setText(String.valueOf(weeklyMinTotal));
    }

    // Longest run of consecutive calendar days with at least one entry.
    private int computeBestStreakDays(List<ProgressEntry> entries) {
        // An empty list gives 0. Otherwise best starts at 1, because any single entry is already a
        // one-day streak.
        if (entries.isEmpty()) return 0;

        List<Long> dayStamps = new ArrayList<>();
        for (ProgressEntry e : entries) {
            long millis = e.completedAt.getTimeInMillis();
            // Shift to local time so day boundaries follow the user's calendar
            long localMillis = millis + e.completedAt.getTimeZone().getOffset(millis);
            dayStamps.add(localMillis / (24L * 60L * 60L * 1000L));
        }
        // The TreeSet removes duplicate days, so several workouts on one date count once, and
        // keeps the days in ascending order, so consecutive days differ by exactly 1.
        TreeSet<Long> uniqueDays = new TreeSet<>(dayStamps);

        int best = 1;
        int current = 1;
        Long prev = null;
        for (Long day : uniqueDays) {
            // prev + 1 is a primitive long, so day is unboxed and the comparison is numeric rather
            // than by reference. Days 100, 101, 102, 104 and 105 give runs of 3 and 2, so best is
            // 3.
            if (prev != null && day == prev + 1) {
                current++;
            } else {
                current = 1;
            }
            if (current > best) best = current;
            prev = day;
        }
        return best;
    }

    // 4 milestones:
    // 1. 12 Workout completed (all-time total)
    // 2. Reach 7 days consecutive streak
    // 3. Monthly calories burned reaching 5,000 kcal
    // 4. Monthly total exercise reaching 20 workout
    private void applyMilestones(int totalWorkouts, int bestStreakDays, int monthCalories, int monthWorkouts) {
        // Milestone 1 unlocks at 12 or more workouts in total. Its subtitle always shows the raw
        // count.
        applyMilestoneState(milestoneContainer1, milestoneIcon1, tvMilestoneSubtitle1,
                totalWorkouts >= 12, totalWorkouts + " workouts completed");

        applyMilestoneState(milestoneContainer2, milestoneIcon2, tvMilestoneSubtitle2,
                bestStreakDays >= 7,
                bestStreakDays >= 7
                        ? "Streak goal reached!"
                        : "Best streak so far: " + bestStreakDays + " days");

        applyMilestoneState(milestoneContainer3, milestoneIcon3, tvMilestoneSubtitle3,
                monthCalories >= 5000,
                "Monthly burn: " + formatNumber(monthCalories) + " / 5,000 kcal");

        applyMilestoneState(milestoneContainer4, milestoneIcon4, tvMilestoneSubtitle4,
                monthWorkouts >= 20,
                monthWorkouts + " / 20 workouts this month");
    }

    private void applyMilestoneState(View container, View icon, TextView subtitle,
                                     boolean unlocked, String subtitleText) {
        // The backgrounds are recomputed on every load, so a milestone swaps between its active
        // and inactive drawables whenever its condition changes.
        container.setBackgroundResource(unlocked
                ? R.drawable.bg_milestone_active : R.drawable.bg_milestone_inactive);
        icon.setBackgroundResource(unlocked
                ? R.drawable.bg_icon_check_dark : R.drawable.bg_milestone_icon_inactive);
        subtitle.setText(subtitleText);
    }

    private String formatNumber(int value) {
        // Digit grouping follows the default locale, so 5000 shows as "5,000" in English locales
        // but "5.000" in some others. The literal "/ 5,000" in the milestone text stays fixed.
        return String.format(Locale.getDefault(), "%,d", value);
    }
}
