/*
 * Lets the user pick one fitness goal and one weekly training frequency from card views, then
 * merges both into the signed-in user's Firestore document and opens the homepage. On start it
 * reads that same document to pre-select stored choices and to cache the membership tier, the
 * goal-change count and the goal held on entry. Each selection restyles all three cards of its
 * group and rechecks the continue button, which needs both choices. For non-Premium users, only a
 * save whose goal differs from the stored one raises the count, and reaching MAX_FREE_GOAL_CHANGES
 * locks goal selection behind a dialog that closes the page.
 */
package com.android.workoutapps;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Fitness goal + training frequency picker.
 *
 * Goal cards are single-select. Frequency cards are single-select too but on a
 * separate variable.
 *
 * On continue, saves fitnessGoal + trainingFrequency to Firestore and then
 * goes to the homepage.
 */
public class GoalActivity extends AppCompatActivity {

    /**
     * These strings are both the values written to fitnessGoal and what selectGoal compares
     * against; a stored goal matching none of them still sets selectedGoal but leaves all three
     * cards unselected.
     */
    public static final String GOAL_WEIGHT_LOSS = "Weight Loss";
    public static final String GOAL_MUSCLE_GAIN = "Muscle Gain";
    public static final String GOAL_GENERAL_FITNESS = "General Fitness";

    /**
     * Stored as trainingFrequency and matched by string equality in selectFrequency, so a stored
     * value like "3-4" would highlight no card.
     */
    public static final String FREQ_2_3 = "2-3";
    public static final String FREQ_4_5 = "4-5";
    public static final String FREQ_6_7 = "6-7";

    private View cardWeightLoss, cardMuscleGain, cardGeneralFitness;
    private FrameLayout iconWeightLoss, iconMuscleGain, iconGeneralFitness;
    private FrameLayout radioWeightLoss, radioMuscleGain, radioGeneralFitness;
    private TextView tvWeightLossTitle, tvMuscleGainTitle, tvGeneralFitnessTitle;
    private View freq23, freq45, freq67;
    private TextView tvFreq23, tvFreq45, tvFreq67;
    private MaterialButton btnStartJourney;

    /**
     * Both stay null until a card is tapped or preloaded; the continue button is enabled only when
     * neither is null.
     */
    private String selectedGoal = null;
    private String selectedFrequency = null;

    /** True if the user already holds Premium-tier membership. */
    private boolean isPremiumUser = false;
    /** Value of fitnessGoal at the moment this page loaded — used to detect "no actual change". */
    private String existingGoalOnEntry = null;
    /** Live count of goal changes already used (regular users only). */
    private long goalChangeCount = 0;
    /** Once the regular-user free limit is hit, lock the UI and never allow another change. */
    private boolean goalChangeLocked = false;

    private FirebaseFirestore db;
    private FirebaseAuth auth;

    /** Number of free goal changes a regular (non-Premium) user gets. */
    private static final int MAX_FREE_GOAL_CHANGES = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal);

        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // Goal cards
        cardWeightLoss = findViewById(R.id.cardWeightLoss);
        cardMuscleGain = findViewById(R.id.cardMuscleGain);
        cardGeneralFitness = findViewById(R.id.cardGeneralFitness);
        iconWeightLoss = findViewById(R.id.iconWeightLoss);
        iconMuscleGain = findViewById(R.id.iconMuscleGain);
        iconGeneralFitness = findViewById(R.id.iconGeneralFitness);
        radioWeightLoss = findViewById(R.id.radioWeightLoss);
        radioMuscleGain = findViewById(R.id.radioMuscleGain);
        radioGeneralFitness = findViewById(R.id.radioGeneralFitness);
        tvWeightLossTitle = findViewById(R.id.tvWeightLossTitle);
        tvMuscleGainTitle = findViewById(R.id.tvMuscleGainTitle);
        tvGeneralFitnessTitle = findViewById(R.id.tvGeneralFitnessTitle);

        // Frequency cards
        freq23 = findViewById(R.id.freq23);
        freq45 = findViewById(R.id.freq45);
        freq67 = findViewById(R.id.freq67);
        tvFreq23 = findViewById(R.id.tvFreq23);
        tvFreq45 = findViewById(R.id.tvFreq45);
        tvFreq67 = findViewById(R.id.tvFreq67);

        btnStartJourney = findViewById(R.id.btnStartJourney);

        cardWeightLoss.setOnClickListener(v -> selectGoal(GOAL_WEIGHT_LOSS));
        cardMuscleGain.setOnClickListener(v -> selectGoal(GOAL_MUSCLE_GAIN));
        cardGeneralFitness.setOnClickListener(v -> selectGoal(GOAL_GENERAL_FITNESS));

        freq23.setOnClickListener(v -> selectFrequency(FREQ_2_3));
        freq45.setOnClickListener(v -> selectFrequency(FREQ_4_5));
        freq67.setOnClickListener(v -> selectFrequency(FREQ_6_7));

        btnStartJourney.setOnClickListener(v -> saveGoalAndContinue());

        // Restore any selections the user already made if they're revisiting this page
        preloadExistingSelections();
    }

    /**
     * Reads the user document once, asynchronously, so the callback runs after onCreate has
     * returned. With no signed-in user or no document, nothing is preselected and the cached tier,
     * count and entry goal keep their defaults.
     */
    private void preloadExistingSelections() {
        if (auth.getCurrentUser() == null) return;
        String uid = auth.getCurrentUser().getUid();
        db.collection("users").document(uid).get().addOnSuccessListener(doc -> {
            if (doc == null || !doc.exists()) return;

            // Cache membership tier + current goal-change counter for enforcement below
            isPremiumUser = MembershipUtils.isPremium(doc);
            Long existingCount = doc.getLong("goalChangeCount");
            // getLong gives null when the field has never been written, which is treated as zero
            // changes used.
            goalChangeCount = (existingCount != null) ? existingCount : 0L;
            existingGoalOnEntry = doc.getString("fitnessGoal");

            // This runs before the lock check below, so a locked user still sees their stored goal
            // highlighted behind the dialog.
            if (existingGoalOnEntry != null && !existingGoalOnEntry.isEmpty()) selectGoal(existingGoalOnEntry);

            String existingFreq = doc.getString("trainingFrequency");
            if (existingFreq != null && !existingFreq.isEmpty()) selectFrequency(existingFreq);

            // Regular user (not Premium) who has ALREADY used up their free changes:
            // block this visit entirely and explain how to unlock more changes.
            boolean hasExistingGoal = existingGoalOnEntry != null && !existingGoalOnEntry.isEmpty();
            // Example: a regular user with a stored goal and goalChangeCount 3 gets 3 >= 3 and is
            // locked. With a count of 2, one more actual change is allowed; the save raises the
            // count to 3 and the next visit locks. A user with no stored goal is never locked
            // here.
            if (!isPremiumUser && hasExistingGoal && goalChangeCount >= MAX_FREE_GOAL_CHANGES) {
                goalChangeLocked = true;
                showGoalChangeLimitDialog();
            }
        });
    }

    private void showGoalChangeLimitDialog() {
        // The dialog cannot be dismissed by tapping outside or pressing back, and its only button
        // finishes the activity, so a locked visit can only end by leaving the page.
        btnStartJourney.setEnabled(false);
        new AlertDialog.Builder(this)
                .setTitle("Goal Change Limit Reached")
                .setMessage("You've already used all " + MAX_FREE_GOAL_CHANGES
                        + " free goal changes allowed for regular users. Become a member "
                        + "(upload your payment receipt on our website) to change your fitness goal anytime.")
                .setCancelable(false)
                .setPositiveButton("OK", (d, w) -> finish())
                .show();
    }

    /**
     * Example: selectGoal(GOAL_MUSCLE_GAIN) styles the muscle-gain card as selected and the other
     * two as unselected, so exactly one goal card appears chosen whenever the value matches a
     * constant.
     */
    private void selectGoal(String goal) {
        if (goalChangeLocked) return; // UI is disabled once the limit dialog is up
        selectedGoal = goal;
        applyCardState(cardWeightLoss, iconWeightLoss, radioWeightLoss, tvWeightLossTitle, goal.equals(GOAL_WEIGHT_LOSS));
        applyCardState(cardMuscleGain, iconMuscleGain, radioMuscleGain, tvMuscleGainTitle, goal.equals(GOAL_MUSCLE_GAIN));
        applyCardState(cardGeneralFitness, iconGeneralFitness, radioGeneralFitness, tvGeneralFitnessTitle, goal.equals(GOAL_GENERAL_FITNESS));
        updateContinueButtonState();
    }

    /**
     * Restyles one goal card for the given state; it is called for every card on each selection,
     * so unselected cards are actively reset rather than left as they were.
     */
    private void applyCardState(View card, FrameLayout icon, FrameLayout radio,
                                TextView title, boolean selected) {
        int lime = ContextCompat.getColor(this, R.color.lime);
        int textPrimary = ContextCompat.getColor(this, R.color.white);
        int textInactive = ContextCompat.getColor(this, R.color.text_secondary);

        card.setBackgroundResource(selected ? R.drawable.bg_card_green_border : R.drawable.bg_card_dark);
        icon.setBackgroundResource(selected ? R.drawable.bg_icon_square_lime : R.drawable.bg_icon_square_dark);
        title.setTextColor(selected ? lime : textPrimary);

        // The icon tint only changes when the first child is an ImageView: black against the lime
        // square when selected, the secondary text colour otherwise.
        if (icon.getChildCount() > 0 && icon.getChildAt(0) instanceof ImageView) {
            ((ImageView) icon.getChildAt(0)).setImageTintList(
                    ColorStateList.valueOf(selected ? Color.BLACK : textInactive));
        }

        // Clearing the radio container on every call keeps at most one check image in it, even
        // when the same card is selected repeatedly.
        radio.removeAllViews();
        if (selected) {
            radio.setBackgroundResource(R.drawable.bg_icon_check_dark);
            // Converts 14dp to pixels; on a screen with density 3.0 the check image is 42 by 42
            // px.
            int size = (int) (14 * getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = android.view.Gravity.CENTER;
            ImageView check = new ImageView(this);
            check.setLayoutParams(lp);
            check.setImageResource(R.drawable.ic_check_circle);
            radio.addView(check);
        } else {
            radio.setBackgroundResource(R.drawable.bg_radio_unselected);
        }
    }

    /**
     * Same single-select pattern as selectGoal, applied to the three frequency cards and the
     * separate selectedFrequency field.
     */
    private void selectFrequency(String freq) {
        selectedFrequency = freq;
        applyFrequencyState(freq23, tvFreq23, freq.equals(FREQ_2_3));
        applyFrequencyState(freq45, tvFreq45, freq.equals(FREQ_4_5));
        applyFrequencyState(freq67, tvFreq67, freq.equals(FREQ_6_7));
        updateContinueButtonState();
    }

    private void applyFrequencyState(View card, TextView label, boolean selected) {
        int lime = ContextCompat.getColor(this, R.color.lime);
        int white = ContextCompat.getColor(this, R.color.white);
        card.setBackgroundResource(selected ? R.drawable.bg_card_green_border : R.drawable.bg_card_dark);
        label.setTextColor(selected ? lime : white);
    }

    /**
     * Runs after every goal or frequency pick and after a failed save, which re-enables the button
     * that saveGoalAndContinue disabled.
     */
    private void updateContinueButtonState() {
        boolean canContinue = selectedGoal != null && selectedFrequency != null;
        btnStartJourney.setEnabled(canContinue);
    }

    private void saveGoalAndContinue() {
        // Checks run in order: lock first, then missing goal, missing frequency and no signed-in
        // user, each returning before any write.
        if (goalChangeLocked) { showGoalChangeLimitDialog(); return; }
        if (selectedGoal == null) {
            Toast.makeText(this, "Sila pilih satu matlamat", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedFrequency == null) {
            Toast.makeText(this, "Sila pilih kekerapan latihan anda", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a signed-in user nothing is written to Firestore; the page goes straight to the
        // homepage.
        if (auth.getCurrentUser() == null) {
            goToHomepage();
            return;
        }

        String uid = auth.getCurrentUser().getUid();

        // Only actual goal changes count toward the regular-user limit — re-picking the
        // same goal, or any change by a Premium-tier user, is unlimited.
        boolean isActualChange = existingGoalOnEntry != null && !existingGoalOnEntry.isEmpty()
                && !existingGoalOnEntry.equals(selectedGoal);

        Map<String, Object> data = new HashMap<>();
        data.put("fitnessGoal", selectedGoal);
        data.put("trainingFrequency", selectedFrequency);
        data.put("updatedAt", System.currentTimeMillis());
        // SetOptions.merge below only adds or overwrites the keys in this map, so other fields of
        // the user document, such as the BMI values, are kept.
        if (isActualChange && !isPremiumUser) {
            // FieldValue.increment is server-side/atomic — safe against concurrent sessions,
            // and only ever fires for regular users making an actual goal change.
            data.put("goalChangeCount", FieldValue.increment(1L));
        }

        // On success the page is finished, so the button stays disabled; only the failure path
        // turns it back on through updateContinueButtonState.
        btnStartJourney.setEnabled(false); // Prevent double-tap while saving
        db.collection("users").document(uid)
                .set(data, SetOptions.merge())
                .addOnSuccessListener(e -> goToHomepage())
                .addOnFailureListener(e -> {
                    Toast.makeText(this, "Gagal simpan: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    updateContinueButtonState();
                });
    }

    private void goToHomepage() {
        Intent intent = new Intent(this, Homepage.class);
        // CLEAR_TOP removes any activities above an existing Homepage in the task, and finish
        // closes this page so back does not return to the picker.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
