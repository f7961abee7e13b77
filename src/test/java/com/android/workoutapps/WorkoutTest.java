/*
 * Tests the workout list and the workout detail screen against Firestore exercise documents that
 * the tests write. The list is read back as a flat sequence of section headers and card titles.
 * The tests cover goal and level matching, live updates, premium-only goals, filtering and the
 * empty state. The detail screen is checked for parsed steps, muscles, images and completion,
 * which writes a Progress document, and a fallback screen is checked for a missing exercise.
 */
package com.android.workoutapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** J7 browsing workouts, J8 a workout's detail and completing it. */
public class WorkoutTest extends ScreenTest {

    private void exercise(String id, String title, String level, String goal, String category, Object... more) {
        // Optional fields go in first and the fixed ones are added after them, so a key repeated
        // in more is overwritten. 150.7 kcal is expected to show as 150, so the value is
        // truncated, not rounded.
        Map<String, Object> data = fields(more);
        data.putAll(fields("title", title, "level", level, "goal", goal, "category", category,
                "durationMinutes", 20, "kcal", 150.7));
        db.collection("exercises").document(id).set(data, com.google.firebase.firestore.SetOptions.merge());
        idle();
    }

    /** Section headers and card titles of the list, top to bottom. */
    private static List<String> list(HomeWorkout page) {
        List<String> out = new ArrayList<>();
        LinearLayout listView = page.findViewById(R.id.layoutWorkoutList);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            // Section headers are direct TextView children of the list. A card is recognised by
            // containing a tvWorkoutTitle view.
            if (child instanceof TextView) out.add(((TextView) child).getText().toString());
            TextView title = child.findViewById(R.id.tvWorkoutTitle);
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    private static void tapPill(HomeWorkout page, int rowId, String label) {
        ViewGroup row = page.findViewById(rowId);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Clicks every pill whose text matches the label exactly, including case.
            if (((TextView) row.getChildAt(i)).getText().toString().equals(label)) row.getChildAt(i).performClick();
        }
        idle();
    }

    private HomeWorkout browse(String goal, String level) {
        signUp("Ali");
        setUser(fields("fitnessGoal", goal, "experienceLevel", level));
        return open(HomeWorkout.class);
    }

    private static String png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 all-black RGB PNG. NO_WRAP keeps the Base64 text on one line.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void theListFollowsTheGoalLevelAndLiveChanges() {
        // The level has a leading space and is in lower case, and the goal and category differ in
        // case. The test expects Squats to be matched as Intermediate Muscle Gain anyway.
        exercise("a", "Squats", " intermediate", "muscle gain", "STRENGTH");
        exercise("b", "Push Ups", "Beginner", "Muscle Gain", "Strength");
        exercise("c", "Deadlift", "Expert", "Muscle Gain", "Strength");
        exercise("d", "Run", "Beginner", "Weight Loss", "Cardio");
        // The level "Pro" matches no known level. This one exercise is expected to be reported as
        // invalid and left out of the list.
        exercise("e", "Mystery", "Pro", "Muscle Gain", "Strength");
        HomeWorkout page = browse("Muscle Gain", "Intermediate");

        assertEquals("Goal: Muscle Gain", text(page, R.id.tvGoalSubtitle));
        // Exercises at the user's level come first under the suggestion header. The other levels
        // follow, each under its own header, and exercises for other goals are left out.
        assertEquals(Arrays.asList("SUGGESTED FOR YOU", "Squats", "BEGINNER", "Push Ups", "EXPERT", "Deadlift"), list(page));
        assertTrue(toast().startsWith("1 exercise(s) in Firebase have missing/invalid fields"));

        exercise("f", "Bench Press", "Intermediate", "Muscle Gain", "Strength");
        // The new exercise appears without reopening the screen, so the list must follow changes
        // to the collection live.
        assertEquals(Arrays.asList("SUGGESTED FOR YOU", "Squats", "Bench Press", "BEGINNER", "Push Ups", "EXPERT", "Deadlift"), list(page));

        tapPill(page, R.id.layoutGoalPills, "WEIGHT LOSS");
        // A non-premium user cannot switch goal: a toast is shown and the goal stays as it was.
        assertEquals("Jadi member untuk akses goal lain", toast());
        assertEquals("Goal: Muscle Gain", text(page, R.id.tvGoalSubtitle));

        tapPill(page, R.id.layoutCategoryPills, "EXPERT");
        assertEquals(Arrays.asList("Deadlift"), list(page));
        db.collection("exercises").document("c").delete();
        idle();
        // Deleting the only Expert exercise while that filter is active must show the empty state.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvEmptyState).getVisibility());

        setUser(fields("isPremium", true));
        page = open(HomeWorkout.class);
        tapPill(page, R.id.layoutGoalPills, "WEIGHT LOSS");
        assertEquals(Arrays.asList("BEGINNER", "Run"), list(page));

        // Creating and destroying the activity before any idle gives it no chance to load the
        // profile. After the queued results are run, its list must still be empty.
        ActivityController<HomeWorkout> left = Robolectric.buildActivity(HomeWorkout.class).create();
        left.destroy();
        idle();
        assertTrue("a screen left before its profile loads does not listen on", list(left.get()).isEmpty());
    }

    @Test
    public void aCardOpensItsDetailAndTheLastNextCompletesIt() throws Exception {
        Map<String, Object> first = fields("instruction", " Stand with feet apart ", "image", png());
        exercise("sq", "Squats", "Intermediate", "Muscle Gain", "Strength",
                "steps", Arrays.asList(first, "Lower your hips", fields("instruction", " ", "image", png()), 7),
                "targetMuscles", "Quads\nGlutes, Core", "benefits", "Stronger legs", "image", "data:image/png;base64," + png());
        HomeWorkout page = browse("Muscle Gain", "Beginner");
        ((LinearLayout) page.findViewById(R.id.layoutWorkoutList)).getChildAt(1).performClick();
        WorkoutDetailActivity detail = next(page, WorkoutDetailActivity.class);
        View root = detail.getWindow().getDecorView();

        assertEquals("Squats", text(root, R.id.tvDetailTitle));
        assertEquals("INTERMEDIATE", text(root, R.id.tvDetailLevelBadge));
        assertEquals("20 min", text(root, R.id.tvStatDuration));
        assertEquals("150 kcal", text(root, R.id.tvStatKcal));
        assertEquals("2x", text(root, R.id.tvStatSets));
        assertEquals("Stand with feet apart", text(root, R.id.tvStepInstruction));
        // The first step's text is trimmed and its image is shown. The second step is a plain
        // string with no image, so the image is hidden there.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ivStepImage).getVisibility());
        assertNotNull(((android.widget.ImageView) root.findViewById(R.id.ivHeroImage)).getDrawable());
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.layoutStepDots)).getChildCount());
        ViewGroup chips = root.findViewById(R.id.layoutTargetMuscles);
        assertEquals(2, chips.getChildCount());
        assertEquals("Glutes, Core", ((TextView) chips.getChildAt(1)).getText().toString());
        assertEquals("Stronger legs", text(root, R.id.tvBenefits));

        click(detail, R.id.btnScheduleWorkout);
        Intent schedule = shadowOf(detail).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("sq", schedule.getStringExtra(ScheduleActivity.EXTRA_EXERCISE_ID));
        assertEquals("Squats", schedule.getStringExtra(ScheduleActivity.EXTRA_EXERCISE_TITLE));

        click(detail, R.id.btnNextStep);
        assertEquals("2", text(root, R.id.tvStepNumber));
        assertEquals(View.GONE, root.findViewById(R.id.ivStepImage).getVisibility());
        View next = root.findViewById(R.id.btnNextStep);
        // On the last step, Next is pressed once with performClick and once with a dispatched
        // down/up touch pair. The test checks only the combined outcome: the screen finishes and
        // one Progress document is written.
        next.performClick();
        long now = SystemClock.uptimeMillis();
        next.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        next.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue(detail.isFinishing());
        assertEquals("Workout completed! Great job.", toast());
        List<DocumentSnapshot> progress = new ArrayList<>();
        for (QueryDocumentSnapshot doc : db.collection("Progress").whereEqualTo("userId", uid).get().getResult()) progress.add(doc);
        assertEquals(1, progress.size());
        DocumentSnapshot done = progress.get(0);
        assertEquals("sq", done.getString("exerciseId"));
        assertEquals("Squats", done.getString("exerciseTitle"));
        assertEquals(Long.valueOf(20), done.getLong("durationMin"));
        // 150.7 kcal is stored as 150, which matches the detail screen's shown value.
        assertEquals(Long.valueOf(150), done.getLong("kcal"));
        assertNotNull(done.getTimestamp("completedAt"));
    }

    @Test
    public void aMissingExerciseShowsTheFallbackDetail() {
        signUp("Ali");
        Intent intent = new Intent(app(), WorkoutDetailActivity.class)
                .putExtra(WorkoutDetailActivity.EXTRA_ID, "gone").putExtra(WorkoutDetailActivity.EXTRA_LEVEL, "Expert");
        // No document has id "gone", so the screen must fall back to defaults. These are one set,
        // a generic instruction, a "Full Body" chip, and the badge background chosen by the Expert
        // level passed in the intent.
        Activity detail = start(WorkoutDetailActivity.class, intent);
        idle();
        assertEquals("1x", text(detail, R.id.tvStatSets));
        assertEquals("Follow along with the guided workout.", text(detail, R.id.tvStepInstruction));
        assertEquals("Full Body", ((TextView) ((ViewGroup) detail.findViewById(R.id.layoutTargetMuscles)).getChildAt(0)).getText().toString());
        assertEquals(R.drawable.bg_badge_advanced, shadowOf(detail.findViewById(R.id.tvDetailLevelBadge).getBackground()).getCreatedFromResId());
    }
}
