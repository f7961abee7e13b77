package com.android.workoutapps;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

public class BmiActivity extends AppCompatActivity {

    /**
     * Intent extra: when true, BmiActivity was launched from the profile page and
     * should just update the user's existing BMI and return
     * (no redirect to the next onboarding page).
     */
    public static final String EXTRA_FROM_PROFILE = "EXTRA_FROM_PROFILE";
    /**
     * This is read once in onCreate. It only decides where goToNextStep goes after the save.
     */
    private boolean fromProfile = false;

    EditText etWeight, etHeight;
    Button btnContinue, btnMetric, btnImperial;
    TextView tvResult;
    ProgressBar bmiBar;

    // LOGIK METRIK VS IMPERIAL
    boolean isMetric = true; // Default metric (kg, cm)
    /**
     * The continue handler fills these before the asynchronous save, so both the stored document
     * and the navigation extras carry the numbers shown on screen.
     */
    double finalBmi = 0;
    String finalCategory = "";
    double finalWeight = 0;
    double finalHeight = 0;

    FirebaseFirestore db;
    FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmi);

        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        // Detect if launched from the profile page
        fromProfile = getIntent().getBooleanExtra(EXTRA_FROM_PROFILE, false);

        // UI INIT
        etWeight   = findViewById(R.id.etWeight);
        etHeight   = findViewById(R.id.etHeight);
        btnContinue = findViewById(R.id.btnContinue);
        btnMetric   = findViewById(R.id.btnMetric);
        btnImperial = findViewById(R.id.btnImperial);
        tvResult    = findViewById(R.id.tvResult);
        bmiBar      = findViewById(R.id.bmiBar);

        // Back button
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // Toggle metric / imperial
        btnMetric.setOnClickListener(v -> {
            isMetric = true;
            btnMetric.setBackgroundTintList(ContextCompat.getColorStateList(this, android.R.color.holo_green_light));
            btnImperial.setBackgroundTintList(ContextCompat.getColorStateList(this, android.R.color.darker_gray));
            etWeight.setHint("WEIGHT (KG)");
            etHeight.setHint("HEIGHT (CM)");
            // Switching units clears both fields, so a number typed in one unit is never read as
            // the other.
            etWeight.setText("");
            etHeight.setText("");
        });

        btnImperial.setOnClickListener(v -> {
            isMetric = false;
            btnImperial.setBackgroundTintList(ContextCompat.getColorStateList(this, android.R.color.holo_green_light));
            btnMetric.setBackgroundTintList(ContextCompat.getColorStateList(this, android.R.color.darker_gray));
            etWeight.setHint("WEIGHT (LB)");
            etHeight.setHint("HEIGHT (IN)");
            etWeight.setText("");
            etHeight.setText("");
        });

        // Calculate BMI, show the result, then save it
        btnContinue.setOnClickListener(v -> {
            String weightStr = etWeight.getText().toString().trim();
            String heightStr = etHeight.getText().toString().trim();

            if (weightStr.isEmpty() || heightStr.isEmpty()) {
                Toast.makeText(this, "Sila masukkan berat dan tinggi", Toast.LENGTH_SHORT).show();
                return;
            }

            double w, h;
            try {
                w = Double.parseDouble(weightStr);
                h = Double.parseDouble(heightStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Sila masukkan berat dan tinggi", Toast.LENGTH_SHORT).show();
                return;
            }
            double bmi;

            if (isMetric) {
                // Metric: weight in kg, height in cm -> convert cm to m
                double hMeter = h / 100.0;
                // For example, 70 kg and 175 cm give 70 / (1.75 × 1.75) = 70 / 3.0625 ≈ 22.9,
                // which is Normal.
                bmi = w / (hMeter * hMeter);
            } else {
                // Imperial: weight in lb, height in inch -> BMI formula
                bmi = (703.0 * w) / (h * h);
            }

            // Determine category and colour
            String category;
            int colorRes;
            // Each band includes its lower bound, so a BMI of exactly 25.0 is Overweight and 30.0
            // is Obese.
            if (bmi < 18.5) {
                category = "Underweight";
                colorRes = android.R.color.holo_blue_light;
            } else if (bmi < 25) {
                category = "Normal";
                colorRes = android.R.color.holo_green_light;
            } else if (bmi < 30) {
                category = "Overweight";
                colorRes = android.R.color.holo_orange_light;
            } else {
                category = "Obese";
                colorRes = android.R.color.holo_red_light;
            }

            // Show result in UI
            tvResult.setText(String.format("%.1f %s", bmi, category));
            // The cast truncates, so 22.9 shows as 22.
            bmiBar.setProgress((int) Math.min(bmi, 40)); // Cap progress bar at 40
            bmiBar.setProgressTintList(ContextCompat.getColorStateList(this, colorRes));

            // Cache calculated values for the save step
            finalBmi = bmi;
            finalCategory = category;
            finalWeight = w;
            finalHeight = h;

            // Persist to Firestore, then advance to the next step
            saveBmiToFirebase();
        });
    }

    /**
     * Save the calculated BMI data to Firestore.
     */
    private void saveBmiToFirebase() {
        // Signed-out users all share the single "guest" document.
        String uid = auth.getCurrentUser() != null
                ? auth.getCurrentUser().getUid() : "guest";

        Map<String, Object> data = new HashMap<>();
        data.put("weight",      finalWeight);
        data.put("height",      finalHeight);
        // The weight and height are stored in whichever unit was chosen. Readers need isMetric to
        // interpret them.
        data.put("isMetric",    isMetric);
        data.put("bmi",         finalBmi);
        data.put("bmiCategory", finalCategory);
        data.put("updatedAt",   System.currentTimeMillis());

        // Merge keeps fields this page does not write, such as the goal fields saved by
        // GoalActivity.
        db.collection("users").document(uid)
                .set(data, SetOptions.merge())
                .addOnSuccessListener(e -> goToNextStep())
                .addOnFailureListener(e -> {
                    Toast.makeText(this, "Gagal simpan: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    // Navigate anyway so the user isn't stuck on a failed save
                    goToNextStep();
                });
    }

    /**
     * Navigate after the save.
     * Profile-edit mode just returns; normal mode goes forward to the user category page.
     */
    private void goToNextStep() {
        // Profile mode returns to the caller instead of continuing onboarding.
        if (fromProfile) {
            Toast.makeText(this, "BMI dikemaskini", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Go to the user category page, passing BMI data along as extras
        Intent intent = new Intent(this, UserCategoryActivity.class);
        // These key names must match the ones the receiving page reads.
        intent.putExtra("bmi", finalBmi);
        intent.putExtra("category", finalCategory);
        // This activity is not finished in normal mode, so Back returns to it.
        startActivity(intent);
    }
}
