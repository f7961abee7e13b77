/*
 * Shows the signed-in user's home dashboard. It reads the Firestore user document and that user's
 * scheduleSessions subcollection, then fills a BMI ring, a welcome line, a goal pill, a premium
 * crown, a point counter and an in-memory notification list. Every onResume reloads the data
 * through the chain loadUserData → bindUserDocument → loadScheduledCountAndNotifications →
 * buildNotifications. When there is no user, no document or a failed read, fixed defaults (BMI 22
 * "Normal", "USER", "General Fitness") are shown instead. The point card opens a dialog that
 * allows redeeming only at MAX_POINTS, which resets the stored points to 0 after a confirmation.
 */
package com.android.workoutapps;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.List;

public class Homepage extends AppCompatActivity {

    private FirebaseFirestore db;
    private FirebaseAuth auth;

    // Header
    private CircularProgressView bmiRing;
    private TextView tvBmiValue;
    private TextView tvBmiCategory;
    private TextView tvWelcome;
    private ImageView ivCrownHome;

    // Status
    private TextView tvGoalPill;
    private TextView tvScheduledCount;
    private TextView tvPointCount;
    private View notificationDot;

    // Notifications raised on this session
    private final List<String> notifications = new ArrayList<>();
    /**
     * Cached copy of the document's "points", set in bindUserDocument and zeroed after a
     * successful redeem; the point dialog reads it for its label and gauge.
     */
    private long currentPoints = 0;
    /**
     * Redeem threshold and the full-scale value of the point gauge; the button label in
     * showPointDialog hardcodes the same 150.
     */
    private static final int MAX_POINTS = 150;

    // Registered once at class init; result is passed back by AndroidX.
    private final ActivityResultLauncher<String> requestNotificationPermission =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    granted -> {} // result is ignored
            );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);

        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        NotificationHelper.createChannel(this);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request; the launcher's result is ignored, and a denial changes nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestNotificationPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS);
        }

        bmiRing = findViewById(R.id.bmiRing);
        tvBmiValue = findViewById(R.id.tvBmiValue);
        tvBmiCategory = findViewById(R.id.tvBmiCategory);
        tvWelcome = findViewById(R.id.tvWelcome);
        tvGoalPill = findViewById(R.id.tvGoalPill);
        tvScheduledCount = findViewById(R.id.tvScheduledCount);
        tvPointCount = findViewById(R.id.tvPointCount);
        notificationDot = findViewById(R.id.notificationDot);
        ivCrownHome = findViewById(R.id.ivCrownHome);

        findViewById(R.id.btnNotification).setOnClickListener(v -> showNotifications());

        findViewById(R.id.cardMyProgress).setOnClickListener(v ->
                startActivity(new Intent(Homepage.this, Progresspage.class)));

        findViewById(R.id.cardScheduled).setOnClickListener(v ->
                startActivity(new Intent(Homepage.this, ScheduleActivity.class)));

        findViewById(R.id.cardPoint).setOnClickListener(v -> showPointDialog());

        BottomNavHelper.setup(this, R.id.navHome);
        // setOnClickListener replaces any listener BottomNavHelper.setup put on these views, so
        // the Home item does nothing and the other items open the activities set below.
        findViewById(R.id.navHome).setOnClickListener(v -> {
        });
        findViewById(R.id.navWorkout).setOnClickListener(v ->
                startActivity(new Intent(Homepage.this, HomeWorkout.class)));
        findViewById(R.id.navSchedule).setOnClickListener(v ->
                startActivity(new Intent(Homepage.this, ScheduleActivity.class)));
        findViewById(R.id.navProfile).setOnClickListener(v ->
                startActivity(new Intent(Homepage.this, ProfileActivity.class)));
        findViewById(R.id.navAr).setOnClickListener(v ->
                startActivity(new Intent(Homepage.this, QrScanActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so edits made in Profile, Schedule or elsewhere show
        // up without recreating the activity.
        loadUserData();
    }

    private void loadUserData() {
        if (auth.getCurrentUser() == null) {
            applyBmi(22, "Normal");
            applyWelcomeName("USER");
            applyGoal("General Fitness");
            ivCrownHome.setVisibility(View.GONE);
            return;
        }

        String uid = auth.getCurrentUser().getUid();
        // Asynchronous read; either the success or the failure listener updates the views later,
        // and the failure path uses the same defaults as the signed-out case.
        db.collection("users").document(uid).get()
                .addOnSuccessListener(this::bindUserDocument)
                .addOnFailureListener(e -> {
                    applyBmi(22, "Normal");
                    applyWelcomeName("USER");
                    applyGoal("General Fitness");
                    ivCrownHome.setVisibility(View.GONE);
                });
    }

    private void bindUserDocument(DocumentSnapshot doc) {
        if (doc == null || !doc.exists()) {
            applyBmi(22, "Normal");
            applyWelcomeName("USER");
            applyGoal("General Fitness");
            ivCrownHome.setVisibility(View.GONE);
            return;
        }

        String username = doc.getString("username");
        // A missing or empty username falls back to "USER" rather than leaving the previous text.
        applyWelcomeName(username != null && !username.isEmpty() ? username : "USER");

        ivCrownHome.setVisibility(MembershipUtils.isPremium(doc) ? View.VISIBLE : View.GONE);

        String goal = doc.getString("fitnessGoal");
        applyGoal(goal != null && !goal.isEmpty() ? goal : "General Fitness");

        Double bmi = doc.getDouble("bmi");
        String category = doc.getString("bmiCategory");
        if (bmi != null && bmi > 0) {
            // A stored non-empty category wins; it is only derived from the number when absent,
            // e.g. bmi 27.3 with no category gives "Overweight". A BMI of null or ≤ 0 shows the
            // default 22 "Normal".
            applyBmi(bmi, category != null && !category.isEmpty() ? category : categoryForBmi(bmi.floatValue()));
        } else {
            applyBmi(22, "Normal");
        }

        Long points = doc.getLong("points");
        // getLong returns null for a missing field, which is treated as 0 points.
        currentPoints = points != null ? points : 0;
        tvPointCount.setText(String.valueOf(currentPoints));

        // Passes the raw bmi and goal, not the displayed defaults, so a user without a goal still
        // sees "General Fitness" in the pill but gets the choose-a-goal notification.
        loadScheduledCountAndNotifications(doc, bmi, goal);
    }

    private void loadScheduledCountAndNotifications(DocumentSnapshot userDoc, Double bmi, String goal) {
        // Checked again because the session can end between the user read and this call; the count
        // then shows 0 and notifications are built with no sessions.
        if (auth.getCurrentUser() == null) {
            tvScheduledCount.setText("0");
            buildNotifications(userDoc, bmi, goal, new ArrayList<>());
            return;
        }

        String uid = auth.getCurrentUser().getUid();
        db.collection("users").document(uid).collection("scheduleSessions").get()
                .addOnSuccessListener(qs -> {
                    // The count includes every session document, while only those with a non-null
                    // "label" become notification lines.
                    tvScheduledCount.setText(String.valueOf(qs.size()));
                    List<String> labels = new ArrayList<>();
                    for (QueryDocumentSnapshot doc : qs) {
                        String label = doc.getString("label");
                        if (label != null) labels.add(label);
                    }
                    buildNotifications(userDoc, bmi, goal, labels);
                })
                .addOnFailureListener(e -> {
                    tvScheduledCount.setText("0");
                    buildNotifications(userDoc, bmi, goal, new ArrayList<>());
                });
    }

    private void buildNotifications(DocumentSnapshot doc, Double bmi, String goal, List<String> sessionLabels) {
        // Cleared first so repeated onResume loads replace the list instead of appending
        // duplicates.
        notifications.clear();

        if (bmi == null || bmi <= 0) {
            notifications.add("Complete your BMI check-in to unlock personalized suggestions.");
        }
        if (goal == null || goal.isEmpty()) {
            notifications.add("Choose your fitness goal so we can tailor your workouts.");
        }
        // One branch always adds at least one entry, so after a build the list is never empty and
        // the dot below is always visible.
        if (sessionLabels.isEmpty()) {
            notifications.add("You haven't scheduled any workouts yet. Head to Schedule to add one.");
        } else {
            for (String label : sessionLabels) {
                notifications.add("Upcoming session: " + label);
            }
        }

        // getBoolean yields null when the field is missing; only an explicit false adds the
        // reminders-off message.
        Boolean remindersEnabled = doc.getBoolean("remindersEnabled");
        if (remindersEnabled != null && !remindersEnabled) {
            notifications.add("Workout reminders are currently turned off. Enable them in Profile settings.");
        }

        notificationDot.setVisibility(notifications.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showNotifications() {
        // Reached when nothing has been built yet, for example before the first load finishes.
        if (notifications.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle("Notifications")
                    .setMessage("You're all caught up — no new notifications.")
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }

        CharSequence[] items = notifications.toArray(new CharSequence[0]);
        new AlertDialog.Builder(this)
                .setTitle("Notifications")
                .setItems(items, null)
                .setPositiveButton("Close", null)
                .show();
    }

    private void applyWelcomeName(String name) {
        tvWelcome.setText("WELCOME, " + name.toUpperCase());
    }

    private void applyGoal(String goal) {
        tvGoalPill.setText(goal.toUpperCase());
    }

    private void applyBmi(double bmiValue, String category) {
        // The ring and the formatting work in float; the double is only narrowed here.
        float bmi = (float) bmiValue;
        tvBmiValue.setText(formatBmi(bmi));
        tvBmiCategory.setText(category);

        int color = colorForCategory(category);
        tvBmiValue.setTextColor(color);
        tvBmiCategory.setTextColor(color);
        bmiRing.setRingColor(color);

        float progress;
        // Maps BMI 15–40 linearly onto 0–1 and clamps outside it, e.g. the default 22 gives
        // (22−15)/25 = 0.28 and 27.5 gives 0.5.
        if (bmi < 15) progress = 0f;
        else if (bmi > 40) progress = 1f;
        else progress = (bmi - 15f) / 25f;
        bmiRing.setProgress(progress);
    }

    private String formatBmi(float bmi) {
        // Whole values print without a decimal (22.0 → "22"); others get one decimal (22.46 →
        // "22.5").
        if (bmi == Math.floor(bmi)) return String.valueOf((int) bmi);
        return String.format("%.1f", bmi);
    }

    private String categoryForBmi(float bmi) {
        // Each threshold is an exclusive upper bound: 18.5 is already "Normal" and 25.0 is
        // "Overweight".
        if (bmi < 18.5f) return "Underweight";
        if (bmi < 25f) return "Normal";
        if (bmi < 30f) return "Overweight";
        return "Obese";
    }

    private int colorForCategory(String category) {
        // A switch on a String throws on null, so callers must pass a non-null category; any
        // unrecognised text, such as a stored custom category, gets the obese red.
        switch (category) {
            case "Underweight": return getResources().getColor(R.color.blue_calendar);
            case "Normal": return getResources().getColor(R.color.lime);
            case "Overweight": return getResources().getColor(R.color.orange_fire);
            case "Obese":
            default: return getResources().getColor(R.color.red_obese);
        }
    }

    // Point dialog with gauge and redeem button
    private void showPointDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_point);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        View gaugeFill = dialog.findViewById(R.id.gaugeFill);
        TextView tvPointValue = dialog.findViewById(R.id.tvPointValue);
        TextView btnRedeem = dialog.findViewById(R.id.btnRedeemPoint);
        ImageView btnClose = dialog.findViewById(R.id.btnClosePointDialog);

        // Shows the value cached at open time; the dialog does not refetch from Firestore.
        tvPointValue.setText(String.valueOf(currentPoints));

        // Computed once when the dialog opens; the button state does not change while it stays
        // open.
        boolean isFull = currentPoints >= MAX_POINTS;

        // Size gauge fill by point percentage once the track is laid out
        gaugeFill.post(() -> {
            // Runs after layout so the track (the fill's parent) has a real width. Example: 75
            // points on a 400 px track gives pct 0.5 and width 200; 300 points clamps to 1 and
            // fills all 400.
            View track = (View) gaugeFill.getParent();
            int trackW = track.getWidth();
            float pct = Math.min(1f, (float) currentPoints / MAX_POINTS);
            ViewGroup.LayoutParams lp = gaugeFill.getLayoutParams();
            lp.width = Math.round(trackW * pct);
            gaugeFill.setLayoutParams(lp);
        });

        if (isFull) {
            tvPointValue.setTextColor(getResources().getColor(R.color.lime));
            btnRedeem.setBackgroundResource(R.drawable.bg_card_green_border);
            btnRedeem.setText("REDEEM SEKARANG");
            btnRedeem.setTextColor(getResources().getColor(R.color.lime));
            // Only a full gauge wires the button to the confirmation; below the threshold the
            // listener is cleared so taps do nothing.
            btnRedeem.setOnClickListener(v -> confirmRedeem(dialog));
        } else {
            btnRedeem.setText("REDEEM (perlu 150 mata)");
            btnRedeem.setOnClickListener(null);
        }

        btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        // The window size is set after show(), making the dialog 85% of the screen width, e.g.
        // 1080 px → 918 px, with wrapped height.
        if (dialog.getWindow() != null) {
            int sw = getResources().getDisplayMetrics().widthPixels;
            dialog.getWindow().setLayout(
                    (int) (sw * 0.85),
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Adds a second step, so points are only reset after the user presses the positive button.
     */
    private void confirmRedeem(Dialog pointDialog) {
        new AlertDialog.Builder(this)
                .setTitle("Tebus Diskaun?")
                .setMessage("Pastikan staff dah sahkan diskaun di kaunter sebelum teruskan. Point akan reset ke 0.")
                .setPositiveButton("SAHKAN", (d, w) -> redeemPoints(pointDialog))
                .setNegativeButton("BATAL", null)
                .show();
    }

    private void redeemPoints(Dialog pointDialog) {
        // A signed-out user gets no write and no message, and the dialog stays open.
        if (auth.getCurrentUser() == null) return;
        java.util.Map<String, Object> data = new java.util.HashMap<>();
        data.put("points", 0);
        // The merge write changes only "points" and keeps the document's other fields; the local
        // count and label reset only once the write succeeds.
        db.collection("users").document(auth.getCurrentUser().getUid())
                .set(data, SetOptions.merge())
                .addOnSuccessListener(unused -> {
                    currentPoints = 0;
                    tvPointCount.setText("0");
                    Toast.makeText(this, "Point anda telah direset. Terima kasih!", Toast.LENGTH_SHORT).show();
                    pointDialog.dismiss();
                })
                .addOnFailureListener(e ->
                        Toast.makeText(this, "Gagal reset: " + e.getMessage(), Toast.LENGTH_SHORT).show());
    }
}
