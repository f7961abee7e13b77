/*
 * Robolectric tests that walk BmiActivity, UserCategoryActivity and GoalActivity as a new user and
 * check what each saves to the user document and which screen follows. enterBmi types both values
 * and presses continue, and pickGoal picks a goal card, the 4-5 frequency and start. selected
 * reads a card's state from its lime title and a radio frame holding exactly one child. Later
 * tests reopen the screens to check that saved choices show again, that BMI opened from the
 * profile only saves and closes, and that goal changes are counted and lock at three unless the
 * user is premium.
 */
package com.android.workoutapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** J2 BMI check-in, J3 experience level, J4 goal and frequency, as a new user runs them. */
public class OnboardingTest extends ScreenTest {

    private static BmiActivity enterBmi(BmiActivity bmi, String weight, String height) {
        type(bmi, R.id.etWeight, weight);
        type(bmi, R.id.etHeight, height);
        click(bmi, R.id.btnContinue);
        return bmi;
    }

    private static boolean selected(android.app.Activity a, int titleId, int radioId) {
        int lime = ContextCompat.getColor(a, R.color.lime);
        return ((TextView) a.findViewById(titleId)).getCurrentTextColor() == lime
                && ((FrameLayout) a.findViewById(radioId)).getChildCount() == 1;
    }

    private static void pickGoal(GoalActivity goal, int cardId) {
        click(goal, cardId);
        click(goal, R.id.freq45);
        click(goal, R.id.btnStartJourney);
    }

    @Test
    public void newUserRunsTheWholeOnboarding() {
        BmiActivity bmi = enterBmi(signUp("Aisyah"), "70", "175");
        // 70 kg at 1.75 m gives 70 / 3.0625 ≈ 22.857, shown to one decimal but stored unrounded.
        assertEquals("22.9 Normal", text(bmi, R.id.tvResult));
        assertEquals(70.0, user().getDouble("weight"), 0);
        assertEquals(175.0, user().getDouble("height"), 0);
        assertEquals(Boolean.TRUE, user().getBoolean("isMetric"));
        assertEquals(22.857, user().getDouble("bmi"), 0.001);
        assertEquals("Normal", user().getString("bmiCategory"));

        UserCategoryActivity level = next(bmi, UserCategoryActivity.class);
        click(level, R.id.cardIntermediate);
        click(level, R.id.btnContinue);
        assertEquals("Intermediate", user().getString("experienceLevel"));

        GoalActivity goal = next(level, GoalActivity.class);
        pickGoal(goal, R.id.cardMuscleGain);
        assertEquals("Muscle Gain", user().getString("fitnessGoal"));
        assertEquals("4-5", user().getString("trainingFrequency"));
        // A first goal is not a change, so no counter is written.
        assertNull(user().get("goalChangeCount"));
        next(goal, Homepage.class);

        UserCategoryActivity levelAgain = open(UserCategoryActivity.class);
        assertTrue(selected(levelAgain, R.id.tvIntermediateTitle, R.id.radioIntermediate));
        assertFalse(selected(levelAgain, R.id.tvBeginnerTitle, R.id.radioBeginner));
        GoalActivity goalAgain = open(GoalActivity.class);
        assertTrue(selected(goalAgain, R.id.tvMuscleGainTitle, R.id.radioMuscleGain));
        assertEquals(ContextCompat.getColor(goalAgain, R.color.lime), ((TextView) goalAgain.findViewById(R.id.tvFreq45)).getCurrentTextColor());
    }

    @Test
    public void imperialBandEdgesAndAnEmptyField() {
        BmiActivity bmi = signUp("Ali");
        click(bmi, R.id.btnImperial);
        // 154 lb and 69 in give 703 × 154 / 4761 ≈ 22.74, shown as 22.7.
        assertEquals("22.7 Normal", text(enterBmi(bmi, "154", "69"), R.id.tvResult));
        assertEquals(Boolean.FALSE, user().getBoolean("isMetric"));
        // Consumes the activity started by the imperial entry.
        shadowOf(bmi).getNextStartedActivity();

        click(bmi, R.id.btnMetric);
        // With height 100 cm the BMI equals the weight. So 25 and 30 land exactly on the lower
        // edges of their bands, and 18 falls below Normal.
        assertEquals("25.0 Overweight", text(enterBmi(bmi, "25", "100"), R.id.tvResult));
        assertEquals("30.0 Obese", text(enterBmi(bmi, "30", "100"), R.id.tvResult));
        assertEquals("18.0 Underweight", text(enterBmi(bmi, "18", "100"), R.id.tvResult));
        shadowOf(bmi).clearNextStartedActivities();

        // A lone dot is refused like an empty field, and neither starts another screen.
        enterBmi(bmi, ".", "170");
        assertEquals("Sila masukkan berat dan tinggi", toast());
        enterBmi(bmi, "", "170");
        assertEquals("Sila masukkan berat dan tinggi", toast());
        assertNull(shadowOf(bmi).getNextStartedActivity());
    }

    @Test
    public void fromTheProfileBmiOnlySavesAndReturns() {
        signUp("Ali");
        Intent intent = new Intent(app(), BmiActivity.class).putExtra(BmiActivity.EXTRA_FROM_PROFILE, true);
        // With EXTRA_FROM_PROFILE the screen saves, shows a toast and finishes. 70 / 2.56 ≈ 27.3
        // is Overweight.
        BmiActivity bmi = enterBmi(start(BmiActivity.class, intent), "70", "160");
        assertEquals("Overweight", user().getString("bmiCategory"));
        assertEquals("BMI dikemaskini", toast());
        assertTrue(bmi.isFinishing());
        assertNull(shadowOf(bmi).getNextStartedActivity());
    }

    @Test
    public void realGoalChangesAreCountedAndLockAtThree() {
        signUp("Ali");
        pickGoal(open(GoalActivity.class), R.id.cardWeightLoss);
        pickGoal(open(GoalActivity.class), R.id.cardWeightLoss);
        assertNull("a first goal and the same goal again are not changes", user().get("goalChangeCount"));

        pickGoal(open(GoalActivity.class), R.id.cardMuscleGain);
        // Muscle Gain then back to Weight Loss are two real changes.
        pickGoal(open(GoalActivity.class), R.id.cardWeightLoss);
        assertEquals(Long.valueOf(2), user().getLong("goalChangeCount"));
        pickGoal(open(GoalActivity.class), R.id.cardMuscleGain);
        assertEquals(Long.valueOf(3), user().getLong("goalChangeCount"));

        // At three changes the screen opens with a dialog and a disabled start button, and picking
        // another goal neither saves nor navigates.
        GoalActivity locked = open(GoalActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(locked.findViewById(R.id.btnStartJourney).isEnabled());
        shadowOf(locked).clearNextStartedActivities();
        pickGoal(locked, R.id.cardGeneralFitness);
        assertEquals("Muscle Gain", user().getString("fitnessGoal"));
        assertNull(shadowOf(locked).getNextStartedActivity());
    }

    @Test
    public void aPremiumUserIsNeverLocked() {
        signUp("Ali");
        pickGoal(open(GoalActivity.class), R.id.cardWeightLoss);
        // The count is already at three, but premium keeps start enabled, and the change leaves
        // the count at 3.
        setUser(fields("isPremium", true, "goalChangeCount", 3));

        GoalActivity goal = open(GoalActivity.class);
        assertTrue(goal.findViewById(R.id.btnStartJourney).isEnabled());
        pickGoal(goal, R.id.cardGeneralFitness);
        assertEquals("General Fitness", user().getString("fitnessGoal"));
        assertEquals(Long.valueOf(3), user().getLong("goalChangeCount"));
    }
}
