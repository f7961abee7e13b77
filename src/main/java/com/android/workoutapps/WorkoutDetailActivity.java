/*
 * Shows one exercise: header values come from the launching intent, while steps, target muscles,
 * benefits and images come from the exercises/{id} document in Firestore, with fixed fallback
 * values when the id, the document or a field is missing. The chosen data sits in the detail
 * field, which applyDetail pushes onto the screen and which the step buttons and showStep read
 * through currentStep. Tapping Next on the last step adds a Progress document for the signed-in
 * user and closes the screen whether or not that write succeeds. Schedule forwards the same intent
 * values to ScheduleActivity.
 */
package com.android.workoutapps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkoutDetailActivity extends AppCompatActivity {

    // Extra key untuk launch activity ni
    public static final String EXTRA_ID = "extra_id";
    /**
     * Title and level are read as strings; duration and kcal are read with getIntExtra and default
     * 0, so a missing or non-int extra shows as 0.
     */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_LEVEL = "extra_level";
    public static final String EXTRA_DURATION = "extra_duration";   // int, dalam minit
    public static final String EXTRA_KCAL = "extra_kcal";       // int

    // Satu langkah "how to exercise": arahan + imej Base64 pilihan.
    private static class Step {
        /**
         * Null or empty means decodeBase64Image returns null and the step image view is hidden for
         * this step.
         */
        String imageBase64; // boleh null/"" = skip image
        String instruction; // teks arahan langkah
        Step(String instruction, String imageBase64) {
            this.instruction = instruction;
            this.imageBase64 = imageBase64;
        }
    }

    // POJO ringkas untuk butiran dari koleksi root "exercises"
    private static class Detail {
        /**
         * parseDetail never leaves steps, muscles or benefits empty, because each falls back to
         * FALLBACK_DETAIL; imageBase64 may stay null.
         */
        List<Step> steps;
        List<String> muscles;           // contoh ["Biceps", "Back"]
        String benefits;        // perenggan ringkas
        String imageBase64;     // dari field "image" dalam dok root exercise

        Detail(List<Step> steps, List<String> muscles, String benefits, String imageBase64) {
            this.steps = steps;
            this.muscles = muscles;
            this.benefits = benefits;
            this.imageBase64 = imageBase64;
        }
    }

    // Default bila dok Firestore tiada atau field kosong
    private Detail detail = FALLBACK_DETAIL;
    /**
     * Being static, it is initialised when the class loads, before any instance's detail field
     * refers to it, so detail never starts null; its single step means Next completes the workout
     * on the first tap.
     */
    private static final Detail FALLBACK_DETAIL = new Detail(
            Arrays.asList(new Step("Follow along with the guided workout.", null)),
            Arrays.asList("Full Body"),
            "Improves overall fitness.",
            null
    );

    private FirebaseFirestore db;


    /**
     * Index into detail.steps of the step on screen; showStep keeps it inside the list's range.
     */
    private int currentStep = 0;
    private TextView tvStepNumber;
    private TextView tvStepInstruction;
    private LinearLayout layoutStepDots;

    /**
     * Header views are filled straight from the extras; the step section is filled only when
     * applyDetail runs, either at once when there is no id or later from the Firestore callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_detail);

        db = FirebaseFirestore.getInstance();

        // Tarik extra dari intent
        String exerciseId = getIntent().getStringExtra(EXTRA_ID);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String level = getIntent().getStringExtra(EXTRA_LEVEL);
        int duration = getIntent().getIntExtra(EXTRA_DURATION, 0);
        int kcal = getIntent().getIntExtra(EXTRA_KCAL, 0);

        // View header
        findViewById(R.id.btnBackDetail).setOnClickListener(v -> finish());
        TextView tvDetailTitle = findViewById(R.id.tvDetailTitle);
        TextView tvDetailLevelBadge = findViewById(R.id.tvDetailLevelBadge);
        TextView tvStatDuration = findViewById(R.id.tvStatDuration);
        TextView tvStatKcal = findViewById(R.id.tvStatKcal);
        TextView tvStatSets = findViewById(R.id.tvStatSets);
        TextView tvBenefits = findViewById(R.id.tvBenefits);
        LinearLayout layoutTargetMuscles = findViewById(R.id.layoutTargetMuscles);

        tvStepNumber = findViewById(R.id.tvStepNumber);
        tvStepInstruction = findViewById(R.id.tvStepInstruction);
        layoutStepDots = findViewById(R.id.layoutStepDots);

        // Set header dengan data daripada intent extras
        tvDetailTitle.setText(title != null ? title : "");
        bindLevelBadge(tvDetailLevelBadge, level);
        tvStatDuration.setText(duration + " min");
        tvStatKcal.setText(kcal + " kcal");

        // Navigasi langkah
        findViewById(R.id.btnPrevStep).setOnClickListener(v -> showStep(currentStep - 1));
        // Previous needs no check of its own because showStep ignores -1. Next compares with the
        // last index: with 3 steps, currentStep 2 completes the workout while 0 or 1 advances.
        findViewById(R.id.btnNextStep).setOnClickListener(v -> {
            if (currentStep >= detail.steps.size() - 1) {
                // Disabled so that a second tap cannot add another Progress entry while the write
                // is in flight; both outcomes close the screen.
                v.setEnabled(false);
                completeWorkout(exerciseId, title, duration, kcal);
            } else {
                showStep(currentStep + 1);
            }
        });

        // Skrin Schedule
        findViewById(R.id.btnScheduleWorkout).setOnClickListener(v -> {
            // Extras are forwarded unchanged, including a null id or title.
            Intent intent = new Intent(this, ScheduleActivity.class);
            intent.putExtra(ScheduleActivity.EXTRA_EXERCISE_ID, exerciseId);
            intent.putExtra(ScheduleActivity.EXTRA_EXERCISE_TITLE, title);
            intent.putExtra(ScheduleActivity.EXTRA_EXERCISE_LEVEL, level);
            intent.putExtra(ScheduleActivity.EXTRA_EXERCISE_DURATION, duration);
            intent.putExtra(ScheduleActivity.EXTRA_EXERCISE_KCAL, kcal);
            startActivity(intent);
        });

        // Tarik butiran dari Firestore berdasar ID
        if (exerciseId != null) {
            // The views are locals of onCreate, so they are passed through to the callbacks.
            loadDetailFromFirestore(exerciseId, tvStatSets, tvBenefits, layoutTargetMuscles);
        } else {
            // Without an id there is no lookup and the fallback detail is shown.
            applyDetail(tvStatSets, tvBenefits, layoutTargetMuscles);
        }
    }

    /**
     * Tarik butiran daripada Firestore berdasar ID exercise.
     * Root: collection "exercises" --> doc(id)
     */
    private void loadDetailFromFirestore(String id, TextView tvStatSets,
                                         TextView tvBenefits,
                                         LinearLayout layoutTargetMuscles) {
        db.collection("exercises").document(id).get()
                .addOnSuccessListener(doc -> {
                    // A missing document keeps the current detail, the fallback; applyDetail runs
                    // in every outcome, so the step section is always filled.
                    if (doc.exists()) {
                        detail = parseDetail(doc);
                    }
                    applyDetail(tvStatSets, tvBenefits, layoutTargetMuscles);
                })
                .addOnFailureListener(e -> {
                    Toast.makeText(this,
                            "Failed to load workout details: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                    // After the error toast, the fallback content is still shown.
                    applyDetail(tvStatSets, tvBenefits, layoutTargetMuscles);
                });
    }

    // Helper utama: parse field dgn selamat, fallback ke FALLBACK_DETAIL bila berkenaan.
    // Format:
    //   - steps: array Map { instruction, image } atau array String
    //   - targetMuscles: array String atau string dipisah koma/baris baru
    //   - benefits: string
    //   - image: Base64 string atau data:image
    @SuppressWarnings("unchecked")
    private Detail parseDetail(DocumentSnapshot doc) {
        // Entries may be maps or plain strings; entries of any other type are skipped.
        List<Object> rawSteps = (List<Object>) doc.get("steps");
        List<Step> steps = new ArrayList<>();
        if (rawSteps != null) {
            for (Object item : rawSteps) {
                if (item instanceof Map) {
                    Map<String, Object> m = (Map<String, Object>) item;
                    // A missing instruction becomes "" and the entry is then dropped; the image
                    // value is kept as text through toString.
                    String instr = m.get("instruction") != null
                            ? m.get("instruction").toString() : "";
                    String img = m.get("image") != null
                            ? m.get("image").toString() : null;
                    // Instructions are stored trimmed and whitespace-only ones are dropped:
                    // ["Stand", "  ", {instruction: " Lift "}] gives two steps, "Stand" and
                    // "Lift".
                    if (!instr.trim().isEmpty()) {
                        steps.add(new Step(instr.trim(), img));
                    }
                } else if (item instanceof String) {
                    // Langkah dalam bentuk string biasa
                    String s = (String) item;
                    if (!s.trim().isEmpty()) {
                        steps.add(new Step(s.trim(), null));
                    }
                }
            }
        }

        List<String> muscles = asStringList(doc.get("targetMuscles"));

        String benefits = doc.getString("benefits");
        String imageBase64 = doc.getString("image");

        // Fallback bila field kosong
        if (steps.isEmpty()) steps = FALLBACK_DETAIL.steps;
        // Together with the steps check above, each field falls back on its own, so a document
        // holding only benefits still shows the fallback steps and muscles.
        if (muscles == null || muscles.isEmpty()) muscles = FALLBACK_DETAIL.muscles;
        if (benefits == null || benefits.isEmpty()) benefits = FALLBACK_DETAIL.benefits;

        // The hero image has no fallback; null leaves the hero view as the layout defines it.
        return new Detail(steps, muscles, benefits, imageBase64);
    }

    /**
     * A list yields every non-null entry as text, untrimmed; a string is split below; any other
     * value, including a missing field, gives null, which parseDetail replaces with the fallback.
     */
    @SuppressWarnings("unchecked")
    private List<String> asStringList(Object raw) {
        if (raw instanceof List) {
            List<String> out = new ArrayList<>();
            for (Object o : (List<Object>) raw) {
                if (o != null) out.add(o.toString());
            }
            return out;
        }
        if (raw instanceof String) {
            String s = (String) raw;
            // Any newline makes newlines the only separator, otherwise commas are used: "Chest,
            // Triceps,,Back" gives [Chest, Triceps, Back], while "A,B\nC" gives ["A,B", "C"].
            String delim = s.contains("\n") ? "\n" : ",";
            String[] parts = s.split(delim);
            List<String> out = new ArrayList<>();
            for (String p : parts) {
                String t = p.trim();
                if (!t.isEmpty()) out.add(t);
            }
            return out;
        }
        return null;
    }

    /**
     * Tuangkan segala data dalam "detail" ke skrin.
     */
    private void applyDetail(TextView tvStatSets,
                             TextView tvBenefits,
                             LinearLayout layoutTargetMuscles) {
        // The sets figure is the step count: three steps show "3x".
        tvStatSets.setText(detail.steps.size() + "x");
        tvBenefits.setText(detail.benefits);

        buildMuscleChips(layoutTargetMuscles);
        // Tunjuk imej hero kalau ada gambar dalam data
        applyHeroImage();
        currentStep = 0;
        // Each time detail is applied, the view returns to the first step.
        showStep(0);
    }

    /**
     * A null level shows as Beginner; any value other than the Expert and Intermediate constants,
     * e.g. "Advanced", gets beginner styling but keeps its own upper-cased text.
     */
    private void bindLevelBadge(TextView badge, String level) {
        if (level == null) level = WorkoutItem.LEVEL_BEGINNER;
        badge.setText(level.toUpperCase());
        switch (level) {
            case WorkoutItem.LEVEL_EXPERT:
                badge.setBackgroundResource(R.drawable.bg_badge_advanced);
                badge.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            case WorkoutItem.LEVEL_INTERMEDIATE:
                badge.setBackgroundResource(R.drawable.bg_badge_intermediate);
                badge.setTextColor(ContextCompat.getColor(this, R.color.bg_black));
                break;
            case WorkoutItem.LEVEL_BEGINNER:
            default:
                badge.setBackgroundResource(R.drawable.bg_badge_beginner);
                badge.setTextColor(ContextCompat.getColor(this, R.color.bg_black));
                break;
        }
    }

    /**
     * Bina chip pada panel Target Muscles daripada "detail.muscles".
     */
    private void buildMuscleChips(LinearLayout container) {
        // Cleared first so a second applyDetail call doesn't duplicate the chips.
        container.removeAllViews();
        for (String muscle : detail.muscles) {
            TextView chip = new TextView(this);
            chip.setText(muscle);
            chip.setTextColor(ContextCompat.getColor(this, R.color.white));
            chip.setTextSize(12f);
            chip.setBackgroundResource(R.drawable.bg_chip_muscle);
            chip.setPadding(dp(14), dp(8), dp(14), dp(8));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(dp(8));
            chip.setLayoutParams(lp);
            container.addView(chip);
        }
    }

    /**
     * Bina bulatan progress di bawah langkah; langkah aktif dapat bg_dot_active.
     */
    private void buildStepDots() {
        // Rebuilt in full on every step change, one dot per step, with only the dot at currentStep
        // active.
        layoutStepDots.removeAllViews();
        for (int i = 0; i < detail.steps.size(); i++) {
            View dot = new View(this);
            int size = dp(7);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMarginEnd(dp(5));
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(i == currentStep
                    ? R.drawable.bg_dot_active
                    : R.drawable.bg_dot_inactive);
            layoutStepDots.addView(dot);
        }
    }

    /**
     * Tukar langkah yang ditunjuk dan bina semula bulatan progress.
     * Index di luar julat diabaikan.
     */
    private void showStep(int index) {
        // Out-of-range indexes, such as -1 from Previous on the first step, leave the screen
        // unchanged.
        if (index < 0 || index >= detail.steps.size()) return;
        currentStep = index;
        Step step = detail.steps.get(index);
        // Shown 1-based, so index 0 displays "1".
        tvStepNumber.setText(String.valueOf(index + 1));
        tvStepInstruction.setText(step.instruction);
        applyStepImage(step);
        buildStepDots();
    }

    /**
     * Tunjukkan imej hero penuh kalau ada; kalau tiada, kekalkan paparan asal XML.
     */
    private void applyHeroImage() {
        // When the view is absent or nothing decodes, the hero keeps its layout appearance.
        ImageView ivHero = findViewById(R.id.ivHeroImage);
        Bitmap bitmap = decodeBase64Image(detail.imageBase64);
        if (ivHero == null || bitmap == null) return;

        ViewGroup.LayoutParams lp = ivHero.getLayoutParams();
        // Stretches the view to its parent, makes it opaque and removes any tint so the bitmap
        // shows in its own colours.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        ivHero.setLayoutParams(lp);
        ivHero.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivHero.setAlpha(1f);
        ivHero.setImageTintList(null);
        ivHero.setImageBitmap(bitmap);
    }

    private void applyStepImage(Step step) {
        // Hidden with GONE when the step has no image or it fails to decode, so image-less steps
        // take no space.
        ImageView ivStep = findViewById(R.id.ivStepImage);
        if (ivStep == null) return;

        Bitmap bitmap = decodeBase64Image(step.imageBase64);
        if (bitmap == null) {
            ivStep.setVisibility(View.GONE);
            return;
        }
        ivStep.setImageBitmap(bitmap);
        ivStep.setVisibility(View.VISIBLE);
    }

    /** Decode imej Base64 (kadang berawal "data:image") jadi Bitmap. null if gagal. */
    private Bitmap decodeBase64Image(String base64Raw) {
        if (base64Raw == null || base64Raw.isEmpty()) return null;
        try {
            // Everything up to the first comma is dropped, which strips a "data:image/...;base64,"
            // prefix; a bare Base64 string is used as is.
            String base64Data = base64Raw.contains(",")
                    ? base64Raw.substring(base64Raw.indexOf(",") + 1)
                    : base64Raw;
            byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
            // decodeByteArray returns null rather than throwing when the bytes are not an image;
            // the catch covers Base64 input that cannot be decoded.
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            Log.w("WORKOUT_DETAIL", "Gagal decode gambar: " + e.getMessage());
            return null;
        }
    }

    /**
     * Tulis dok progress ke koleksi "Progress" Firestore, lepas itu keluar.
     * {userId, exerciseId, exerciseTitle, durationMin, kcal, completedAt}
     * Kalau tulis gagal, tetap keluar dengan toast biasa.
     */
    private void completeWorkout(String exerciseId, String exerciseTitle,
                                 int durationMin, int kcalValue) {
        // The user id and the exercise id are both needed before anything can be written to
        // Progress.
        String uid = FirebaseAuth.getInstance().getCurrentUser() != null
                ? FirebaseAuth.getInstance().getCurrentUser().getUid()
                : null;

        // In this case nothing is recorded, but the user still sees the completion message and the
        // screen closes.
        if (uid == null || exerciseId == null) {
            // Tiada user atau ID: keluar tanpa simpan progress
            Toast.makeText(this, "Workout completed!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Map<String, Object> progress = new HashMap<>();
        progress.put("userId",         uid);
        progress.put("exerciseId",     exerciseId);
        progress.put("exerciseTitle",  exerciseTitle);
        progress.put("durationMin",    durationMin);
        progress.put("kcal",           kcalValue);
        // Filled by the Firestore server when the write is applied, unlike the client-side time in
        // UserCategoryActivity.
        progress.put("completedAt",    FieldValue.serverTimestamp());

        // add creates a new document with a generated id, so each completion is a separate entry.
        db.collection("Progress")
                .add(progress)
                .addOnSuccessListener(ref -> {
                    Toast.makeText(this,
                            "Workout completed! Great job.",
                            Toast.LENGTH_SHORT).show();
                    finish();
                })
                .addOnFailureListener(e -> {
                    // Failure is only logged; the user sees the same short message as the unsaved
                    // path and the screen closes.
                    Log.e("WorkoutDetailActivity",
                            "Gagal tulis ke Progress collection - Progresspage tak akan nampak entry ni", e);
                    Toast.makeText(this, "Workout completed!", Toast.LENGTH_SHORT).show();
                    finish();
                });
    }

    /**
     * Rounds to the nearest pixel: 7 dp at density 2.75 gives 19.25, which becomes 19.
     */
    private int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }
}
