/*
 * Shows exercises read from the Firestore "exercises" collection, filtered by a fitness goal and a
 * level that the user picks from rows of tappable pills. On create, it reads the signed-in user's
 * profile document for goal, experience level and premium status. Only after that read does it
 * register a live snapshot listener, so the first render already knows those values; with no user,
 * or when the read fails, it registers the listener with the defaults. Each snapshot rebuilds
 * allWorkouts from the valid documents and calls buildUi. Pill taps change selectedGoal or
 * selectedLevel and filter the cached list again without a new query, and onDestroy removes the
 * listener.
 */
package com.android.workoutapps;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkout extends AppCompatActivity {

    /**
     * LEVEL_ALL is the first level pill and the default selectedLevel; applyFilters treats it as a
     * switch to the grouped layout, not as a level to match.
     */
    private static final String LEVEL_ALL = "All";
    /**
     * These arrays fix the order of the pill rows; the goal strings must equal the normalized goal
     * values exactly, because filtering uses equals.
     */
    private static final String[] GOALS = {"Weight Loss", "Muscle Gain", "General Fitness"};
    private static final String[] LEVELS = {LEVEL_ALL, "Beginner", "Intermediate", "Expert"};

    private FirebaseFirestore db;
    private FirebaseAuth auth;

    private TextView tvGoalSubtitle;
    private HorizontalScrollView scrollGoalPills;
    private LinearLayout layoutGoalPills;
    private LinearLayout layoutCategoryPills;
    private LinearLayout layoutWorkoutList;
    private TextView tvEmptyState;

    /**
     * selectedGoal is what the list is filtered by now; userOwnGoal is the profile goal, the only
     * goal a non-premium user may select.
     */
    private String selectedGoal;
    private String userOwnGoal;
    private String selectedLevel = LEVEL_ALL;
    /**
     * userLevel stays null when there is no user, no profile or no experienceLevel field, and that
     * turns off the suggested section.
     */
    private String userLevel;
    private boolean isPremium = false;

    /**
     * Holds the valid exercises from the latest snapshot; each snapshot clears and refills it, and
     * each pill tap filters it in memory.
     */
    private final List<WorkoutItem> allWorkouts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_workout);

        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        tvGoalSubtitle = findViewById(R.id.tvGoalSubtitle);
        scrollGoalPills = findViewById(R.id.scrollGoalPills);
        layoutGoalPills = findViewById(R.id.layoutGoalPills);
        layoutCategoryPills = findViewById(R.id.layoutCategoryPills);
        layoutWorkoutList = findViewById(R.id.layoutWorkoutList);
        tvEmptyState = findViewById(R.id.tvEmptyState);

        // This default applies when there is no signed-in user, the profile read fails, or the
        // profile has no fitnessGoal; userOwnGoal starts equal to it, so a non-premium user can
        // still view it.
        selectedGoal = "General Fitness";
        userOwnGoal = selectedGoal;

        findViewById(R.id.btnGoalScrollLeft).setOnClickListener(v -> scrollGoalPills.smoothScrollBy(-200, 0));
        findViewById(R.id.btnGoalScrollRight).setOnClickListener(v -> scrollGoalPills.smoothScrollBy(200, 0));
        BottomNavHelper.setup(this, R.id.navWorkout);

        setupBottomNav();
        // The UI is not built here; buildUi first runs when a snapshot or a listener error
        // arrives, so the pills and the list stay empty until then.
        loadUserProfileThenLoadWorkouts();
    }

    // Load profil user dulu (goal, level, dan status premium), baru load workout.
    private void loadUserProfileThenLoadWorkouts() {
        // Without a signed-in user the profile step is skipped and the defaults remain: isPremium
        // is false and userLevel is null.
        if (auth.getCurrentUser() == null) {
            loadWorkoutsFromFirestore();
            return;
        }

        db.collection("users").document(auth.getCurrentUser().getUid())
                .get()
                .addOnSuccessListener(doc -> {
                    // An empty fitnessGoal keeps the default instead of selecting a goal that has
                    // no pill.
                    if (doc != null && doc.exists()) {
                        String fitnessGoal = doc.getString("fitnessGoal");
                        if (fitnessGoal != null && !fitnessGoal.isEmpty()) {
                            selectedGoal = fitnessGoal;
                            userOwnGoal = fitnessGoal;
                        }
                        userLevel = doc.getString("experienceLevel");
                        isPremium = MembershipUtils.isPremium(doc);
                    }
                    // The success path and the failure path both go on to the exercise load, so a
                    // missing or unreadable profile never blocks the list.
                    loadWorkoutsFromFirestore();
                })
                .addOnFailureListener(e -> loadWorkoutsFromFirestore());
    }

    // Snapshot listener supaya page ini langsung ter-update kalau data exercise di Firebase berubah.
    private ListenerRegistration exercisesListener;

    private void loadWorkoutsFromFirestore() {
        // A profile result that arrives after onDestroy registers nothing, since nothing would
        // remove it.
        if (isDestroyed()) return;
        // The registration is stored so that onDestroy can remove it; the listener fires once with
        // the current data and again on each change.
        exercisesListener = db.collection("exercises")
                .addSnapshotListener((snapshot, error) -> {
                    // On error the UI is still built from whatever allWorkouts holds, which is
                    // empty unless an earlier snapshot succeeded, so the pills and the empty state
                    // still appear.
                    if (error != null) {
                        Toast.makeText(this, "Failed to load workouts: " + error.getMessage(), Toast.LENGTH_LONG).show();
                        buildUi();
                        return;
                    }
                    if (snapshot == null) return;
                    onWorkoutsLoaded(snapshot);
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exercisesListener != null) {
            exercisesListener.remove();
        }
    }

    // Ubah dokumen Firestore jadi WorkoutItem, lewati dokumen yang field-nya tidak valid.
    private void onWorkoutsLoaded(QuerySnapshot snapshot) {
        // Clearing first makes each snapshot a full replacement, so documents deleted in Firestore
        // drop out of the list.
        allWorkouts.clear();

        int skipped = 0;
        for (DocumentSnapshot doc : snapshot.getDocuments()) {
            String title = doc.getString("title");
            // normalizeTag returns the canonical spelling, so a document with level " expert " is
            // stored as "Expert" and later matches the equals checks in filtering and in the badge
            // switch.
            String level = normalizeTag(doc.getString("level"), "Beginner", "Intermediate", "Expert");
            String goalTag = normalizeTag(doc.getString("goal"), "Weight Loss", "Muscle Gain", "General Fitness");
            String categoryTag = normalizeTag(doc.getString("category"), "Cardio", "Strength", "Flexibility");

            Long durationLong = doc.getLong("durationMinutes");
            // A missing durationMinutes or kcal shows as 0 rather than causing a skip; kcal is
            // read as a double and truncated, so 250.9 becomes 250.
            int durationMinutes = durationLong != null ? durationLong.intValue() : 0;

            Double kcalDouble = doc.getDouble("kcal");
            int kcal = kcalDouble != null ? kcalDouble.intValue() : 0;

            // Only the title and the three tags are required; an unrecognized tag such as level
            // "Advanced" has already become null, so that document is skipped.
            if (title == null || title.trim().isEmpty()
                    || level == null
                    || goalTag == null
                    || categoryTag == null) {
                Log.w("HomeWorkout", "Skip exercise doc " + doc.getId()
                        + " - missing/invalid title, level, goal or category."
                        + " Raw: title=" + doc.getString("title")
                        + " level=" + doc.getString("level")
                        + " goal=" + doc.getString("goal")
                        + " category=" + doc.getString("category"));
                skipped++;
                continue;
            }

            allWorkouts.add(new WorkoutItem(
                    doc.getId(),
                    title.trim(),
                    level,
                    goalTag,
                    categoryTag,
                    durationMinutes,
                    kcal
            ));
        }

        // One toast per snapshot gives only the count of skipped documents; the per-document
        // details go to Logcat under the tag HomeWorkout.
        if (skipped > 0) {
            Toast.makeText(this,
                    skipped + " exercise(s) in Firebase have missing/invalid fields and were skipped. Check Logcat (tag: HomeWorkout).",
                    Toast.LENGTH_LONG).show();
        }

        buildUi();
    }

    // Cocokkan nilai field tag (level/goal/category) dari Firebase ke nilai yang dipakai di app, tanpa peduli kapital atau spasi.
    private String normalizeTag(String raw, String... allowed) {
        // Returns null both for a missing field and for a value that matches no allowed entry, and
        // callers treat both as invalid. For example, raw "muscle gain  " trims to "muscle gain"
        // and returns "Muscle Gain".
        if (raw == null) return null;
        String cleaned = raw.trim();
        for (String candidate : allowed) {
            if (candidate.equalsIgnoreCase(cleaned)) return candidate;
        }
        return null;
    }

    /**
     * A full rebuild recreates both pill rows so their highlights follow selectedGoal and
     * selectedLevel, then filters the list.
     */
    private void buildUi() {
        applyGoalSubtitle(selectedGoal);
        buildGoalPills();
        buildLevelPills();
        applyFilters();
    }

    private void applyGoalSubtitle(String goal) {
        String prefix = "Goal: ";
        SpannableString span = new SpannableString(prefix + goal);
        // Only the goal text after the prefix is bold: the span starts at offset 6, the length of
        // "Goal: ", and runs to the end.
        span.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvGoalSubtitle.setText(span);
    }

    private void buildGoalPills() {
        layoutGoalPills.removeAllViews();
        for (String goal : GOALS) {
            // Labels are upper-cased for display only; the click handler captures the original
            // goal string, which is what comparisons use.
            TextView pill = makePill(goal.toUpperCase(), goal.equals(selectedGoal));
            pill.setOnClickListener(v -> onGoalPillTapped(goal));
            layoutGoalPills.addView(pill);
        }
    }

    private void onGoalPillTapped(String goal) {
        // Tapping the goal that is already selected does nothing, which avoids a needless rebuild.
        if (goal.equals(selectedGoal)) return;

        // User non-premium hanya bisa lihat workout sesuai goal miliknya sendiri.
        if (!isPremium && !goal.equals(userOwnGoal)) {
            Toast.makeText(this, "Jadi member untuk akses goal lain", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the subtitle, the goal row and the list are redrawn; the level row stays as it is
        // because selectedLevel is kept across goal changes.
        selectedGoal = goal;
        applyGoalSubtitle(selectedGoal);
        buildGoalPills();
        applyFilters();
    }

    private void buildLevelPills() {
        layoutCategoryPills.removeAllViews();
        for (String level : LEVELS) {
            TextView pill = makePill(level.toUpperCase(), level.equals(selectedLevel));
            // Level pills have no premium check, so any user can pick any level; rebuilding the
            // row moves the highlight to the tapped pill.
            pill.setOnClickListener(v -> {
                selectedLevel = level;
                buildLevelPills();
                applyFilters();
            });
            layoutCategoryPills.addView(pill);
        }
    }

    // Pill untuk filter goal & level. State dipilih (outline lime) membedakan filter aktif dari yang tidak dipilih.
    private TextView makePill(String label, boolean selected) {
        TextView pill = new TextView(this);
        pill.setText(label);
        pill.setTextSize(11f);
        pill.setTypeface(null, Typeface.BOLD);
        pill.setLetterSpacing(0.03f);
        // Padding and margin go through dp, so pill sizes scale with screen density.
        pill.setPadding(dp(14), dp(8), dp(14), dp(8));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(dp(8));
        pill.setLayoutParams(params);

        if (selected) {
            pill.setBackgroundResource(R.drawable.bg_pill_outline_lime);
            pill.setTextColor(ContextCompat.getColor(this, R.color.lime));
        } else {
            pill.setBackgroundResource(R.drawable.bg_pill);
            pill.setTextColor(ContextCompat.getColor(this, R.color.text_secondary));
        }
        return pill;
    }

    private int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        // Multiplies by the display density and rounds; on a screen with density 2.75, dp(14) is
        // 38.5, which rounds to 39 pixels.
        return Math.round(value * density);
    }

    private void applyFilters() {
        // Cards from the previous filter are removed before new ones are added; tvEmptyState is
        // only toggled here, never added.
        layoutWorkoutList.removeAllViews();

        List<WorkoutItem> byGoal = new ArrayList<>();
        for (WorkoutItem w : allWorkouts) {
            // Goal matching is exact and relies on normalizeTag having stored canonical goal
            // strings.
            if (w.getGoalTag().equals(selectedGoal)) byGoal.add(w);
        }

        if (LEVEL_ALL.equals(selectedLevel)) {
            renderAllTab(byGoal);
        } else {
            List<WorkoutItem> byLevel = new ArrayList<>();
            for (WorkoutItem w : byGoal) {
                if (w.getLevel().equals(selectedLevel)) byLevel.add(w);
            }
            // In a single-level tab the empty message shows whenever no workout has both the
            // selected goal and the selected level.
            tvEmptyState.setVisibility(byLevel.isEmpty() ? View.VISIBLE : View.GONE);
            for (WorkoutItem w : byLevel) {
                addWorkoutCard(w, false);
            }
        }
    }

    // Tab All: kartu "SUGGESTED FOR YOU" (level user) di atas, lalu dikelompokkan per level: BEGINNER, INTERMEDIATE, EXPERT
    private void renderAllTab(List<WorkoutItem> byGoal) {
        // Example: with userLevel "Intermediate" and workouts at all three levels for the goal,
        // the list shows SUGGESTED FOR YOU with the intermediate workouts, then BEGINNER and
        // EXPERT groups; with userLevel null, each level gets its own group.
        boolean hasUserLevel = userLevel != null && !userLevel.isEmpty();
        List<WorkoutItem> suggested = new ArrayList<>();

        if (hasUserLevel) {
            for (WorkoutItem w : byGoal) {
                // userLevel comes straight from the profile without normalization, so it matches
                // only when it is spelled exactly like a canonical level.
                if (w.getLevel().equals(userLevel)) suggested.add(w);
            }
            if (!suggested.isEmpty()) {
                addSectionHeader("SUGGESTED FOR YOU", true);
                for (WorkoutItem w : suggested) {
                    addWorkoutCard(w, true);
                }
                addVerticalGap(20);
            }
        }

        boolean renderedAnyGroup = false;
        String[] orderedLevels = {"Beginner", "Intermediate", "Expert"};
        for (String level : orderedLevels) {
            // Skipping this level is harmless when suggested came out empty, since the same filter
            // would also give an empty group.
            if (hasUserLevel && level.equals(userLevel)) continue; // sudah ditampilkan di SUGGESTED
            List<WorkoutItem> workoutsOfLevel = new ArrayList<>();
            for (WorkoutItem w : byGoal) {
                if (w.getLevel().equals(level)) workoutsOfLevel.add(w);
            }
            if (workoutsOfLevel.isEmpty()) continue;

            addSectionHeader(level.toUpperCase(), false);
            for (WorkoutItem w : workoutsOfLevel) {
                addWorkoutCard(w, false);
            }
            renderedAnyGroup = true;
        }

        // The empty message appears only when neither the suggested section nor any level group
        // added a card.
        tvEmptyState.setVisibility((suggested.isEmpty() && !renderedAnyGroup) ? View.VISIBLE : View.GONE);
    }

    private void addSectionHeader(String title, boolean lime) {
        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setTextSize(11f);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setLetterSpacing(0.05f);
        // lime is true only for the suggested header, which sits above the highlighted cards.
        tv.setTextColor(ContextCompat.getColor(this, lime ? R.color.lime : R.color.text_secondary));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(10);
        tv.setLayoutParams(params);
        layoutWorkoutList.addView(tv);
    }

    private void addVerticalGap(int dpHeight) {
        View gap = new View(this);
        gap.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, dp(dpHeight)));
        layoutWorkoutList.addView(gap);
    }

    private void addWorkoutCard(WorkoutItem workout, boolean highlighted) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // View di-inflate tanpa attach ke root di sini, passing root == layoutWorkoutList hanya supaya
        // layout params dari item_workout_card ikut di-apply; addView tetap dilakukan manual di bawah.
        View card = inflater.inflate(R.layout.item_workout_card, layoutWorkoutList, false);
        bindWorkoutCard(card, workout, highlighted);
        layoutWorkoutList.addView(card);
    }

    private void bindWorkoutCard(View card, WorkoutItem workout, boolean highlighted) {
        TextView tvLevelBadge = card.findViewById(R.id.tvLevelBadge);
        TextView tvWorkoutTitle = card.findViewById(R.id.tvWorkoutTitle);
        TextView tvDuration = card.findViewById(R.id.tvDuration);
        TextView tvKcal = card.findViewById(R.id.tvKcal);
        FrameLayout btnPlayWorkout = card.findViewById(R.id.btnPlayWorkout);

        // Highlighted cards, which appear only in the suggested section, get the green-border
        // background in place of the background the layout set.
        card.setBackgroundResource(highlighted ? R.drawable.bg_card_green_border : R.drawable.bg_card_stroke);

        tvWorkoutTitle.setText(workout.getTitle());
        tvDuration.setText(workout.getDurationMinutes() + " min");
        tvKcal.setText(workout.getKcal() + " kcal");

        tvLevelBadge.setText(workout.getLevel().toUpperCase());
        // Levels that reach this switch are always canonical, so the default branch covers
        // Beginner; any other value would also get the beginner style.
        switch (workout.getLevel()) {
            case "Expert":
                tvLevelBadge.setBackgroundResource(R.drawable.bg_badge_advanced);
                tvLevelBadge.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            case "Intermediate":
                tvLevelBadge.setBackgroundResource(R.drawable.bg_badge_intermediate);
                tvLevelBadge.setTextColor(ContextCompat.getColor(this, R.color.bg_black));
                break;
            default: // Beginner
                tvLevelBadge.setBackgroundResource(R.drawable.bg_badge_beginner);
                tvLevelBadge.setTextColor(ContextCompat.getColor(this, R.color.bg_black));
                break;
        }

        // Ikon play (atau kartu secara keseluruhan) membawa user ke detail workout.
        View.OnClickListener openDetail = v -> {
            // The extras carry the card's id and displayed values to WorkoutDetailActivity.
            Intent intent = new Intent(HomeWorkout.this, WorkoutDetailActivity.class);
            intent.putExtra(WorkoutDetailActivity.EXTRA_ID, workout.getId());
            intent.putExtra(WorkoutDetailActivity.EXTRA_TITLE, workout.getTitle());
            intent.putExtra(WorkoutDetailActivity.EXTRA_LEVEL, workout.getLevel());
            intent.putExtra(WorkoutDetailActivity.EXTRA_DURATION, workout.getDurationMinutes());
            intent.putExtra(WorkoutDetailActivity.EXTRA_KCAL, workout.getKcal());
            startActivity(intent);
        };

        card.setOnClickListener(openDetail);
        btnPlayWorkout.setOnClickListener(openDetail);
    }


    private void setupBottomNav() {
        View navHome = findViewById(R.id.navHome);
        View navWorkout = findViewById(R.id.navWorkout);
        View navSchedule = findViewById(R.id.navSchedule);
        View navProfile = findViewById(R.id.navProfile);
        View navAr = findViewById(R.id.navAr);

        // Home replaces this screen by finishing it, while schedule, profile and scan open on top
        // of it and leave it in the back stack.
        navHome.setOnClickListener(v -> {
            startActivity(new Intent(this, Homepage.class));
            finish();
        });
        // The workout tab is this screen, so a tap on it is consumed without any navigation.
        navWorkout.setOnClickListener(v -> { });
        navSchedule.setOnClickListener(v -> startActivity(new Intent(this, ScheduleActivity.class)));
        navProfile.setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));
        navAr.setOnClickListener(v -> startActivity(new Intent(this, QrScanActivity.class)));
    }
}
