/*
 * Lets a signed-in user pick one of three experience levels, highlights the chosen card, saves the
 * choice to their Firestore user document and then opens GoalActivity. onCreate binds the views
 * and click listeners, then starts an asynchronous read that pre-selects a level already stored on
 * that document. Every selection, whether tapped or preloaded, goes through selectLevel, which
 * records it in selectedLevel and restyles all three cards through applyCardState so only the
 * matching card looks selected. Continue writes the level with a merge and moves on only after the
 * write succeeds.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

public class UserCategoryActivity extends AppCompatActivity {

    // Nilai tahap yang disokong
    public static final String LEVEL_BEGINNER     = "Beginner";
    /**
     * These strings are both the values written to experienceLevel and the values compared in
     * selectLevel; a stored level differing in any character, including case, matches no card.
     */
    public static final String LEVEL_INTERMEDIATE = "Intermediate";
    public static final String LEVEL_EXPERT       = "Expert";

    /**
     * Both are obtained once in onCreate and are used to read and write the users/{uid} document.
     */
    private FirebaseFirestore db;
    private FirebaseAuth auth;

    // Widget
    private View cardBeginner, cardIntermediate, cardExpert;
    /**
     * Each card has four parts kept in parallel fields; applyCardState takes one card's set at a
     * time, so a new level needs a field in each group and another call in selectLevel.
     */
    private FrameLayout iconBeginner, iconIntermediate, iconExpert;
    private FrameLayout radioBeginner, radioIntermediate, radioExpert;
    private TextView tvBeginnerTitle, tvIntermediateTitle, tvExpertTitle;
    private MaterialButton btnContinue;

    // Pilihan semasa
    private String selectedLevel = null;

    /**
     * Views are bound before the preload starts because its callback calls selectLevel, which
     * touches every card field and btnContinue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_category);

        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        // Butang Back
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // Map widget
        cardBeginner     = findViewById(R.id.cardBeginner);
        cardIntermediate = findViewById(R.id.cardIntermediate);
        cardExpert       = findViewById(R.id.cardExpert);

        iconBeginner     = findViewById(R.id.iconBeginner);
        iconIntermediate = findViewById(R.id.iconIntermediate);
        iconExpert       = findViewById(R.id.iconExpert);

        radioBeginner     = findViewById(R.id.radioBeginner);
        radioIntermediate = findViewById(R.id.radioIntermediate);
        radioExpert       = findViewById(R.id.radioExpert);

        tvBeginnerTitle     = findViewById(R.id.tvBeginnerTitle);
        tvIntermediateTitle = findViewById(R.id.tvIntermediateTitle);
        tvExpertTitle       = findViewById(R.id.tvExpertTitle);

        btnContinue = findViewById(R.id.btnContinue);

        // Listeners pilihan
        cardBeginner.setOnClickListener(v -> selectLevel(LEVEL_BEGINNER));
        cardIntermediate.setOnClickListener(v -> selectLevel(LEVEL_INTERMEDIATE));
        cardExpert.setOnClickListener(v -> selectLevel(LEVEL_EXPERT));

        // Butang Continue
        btnContinue.setOnClickListener(v -> saveLevelAndContinue());

        // Preload dari Firestore kalau user dah pernah isi (edit form)
        preloadExistingLevel();
    }

    /** Tarik tahap sedia ada dari Firestore, pre-select kad berkenaan. */
    private void preloadExistingLevel() {
        // With no signed-in user nothing is preloaded and the screen starts with no card selected.
        if (auth.getCurrentUser() == null) return;
        String uid = auth.getCurrentUser().getUid();
        db.collection("users").document(uid).get()
                .addOnSuccessListener(doc -> {
                    // A level the user tapped while the read was pending is kept.
                    if (doc == null || !doc.exists() || selectedLevel != null) return;
                    // A missing or empty experienceLevel leaves the screen unselected; any other
                    // string is passed on as is, so a value matching no constant is recorded and
                    // enables Continue while highlighting no card.
                    String existingLevel = doc.getString("experienceLevel");
                    if (existingLevel != null && !existingLevel.isEmpty()) {
                        selectLevel(existingLevel);
                    }
                });
    }

    /** Pilih satu tahap, update visual kad. */
    private void selectLevel(String level) {
        // level is never null here because callers pass a constant or a non-empty stored string,
        // and the equals calls below depend on that.
        selectedLevel = level;

        // All three cards are restyled on every call, so no earlier highlight survives; e.g.
        // choosing Expert after Beginner passes false, false, true.
        applyCardState(cardBeginner, iconBeginner, radioBeginner, tvBeginnerTitle,
                level.equals(LEVEL_BEGINNER));
        applyCardState(cardIntermediate, iconIntermediate, radioIntermediate, tvIntermediateTitle,
                level.equals(LEVEL_INTERMEDIATE));
        applyCardState(cardExpert, iconExpert, radioExpert, tvExpertTitle,
                level.equals(LEVEL_EXPERT));

        // Continue becomes usable as soon as any level has been chosen, by a tap or by the
        // preload.
        btnContinue.setEnabled(true);
    }

    /**
     * Tukar visual kad: selected => border hijau,
     * ikon latar hijau kotak dgn ikon gelap, tajuk hijau, radio isi tick bulat.
     * unselected => semua kembali kepada state gelap kosong.
     */
    private void applyCardState(View card, FrameLayout iconBox, FrameLayout radio,
                                TextView title, boolean selected) {
        // Colours are resolved on each call, three times per selection.
        int lime  = ContextCompat.getColor(this, R.color.lime);
        int white = ContextCompat.getColor(this, R.color.white);
        int muted = ContextCompat.getColor(this, R.color.text_secondary);

        // Kad: background dan border dibuat dalam drawable XML
        card.setBackgroundResource(selected
                ? R.drawable.bg_card_green_border
                : R.drawable.bg_card_dark);

        // Kotak ikon di sebelah kiri (green ketika selected)
        iconBox.setBackgroundResource(selected
                ? R.drawable.bg_icon_square_lime
                : R.drawable.bg_icon_square_dark);

        // Tajuk
        title.setTextColor(selected ? lime : white);

        // Tint ikon di dalam kotak mengikut state
        if (iconBox.getChildCount() > 0 && iconBox.getChildAt(0) instanceof ImageView) {
            // Only a first child that is an ImageView is tinted; any other child is left
            // untouched.
            ImageView ikon = (ImageView) iconBox.getChildAt(0);
            // Black stands out on the lime square of a selected card; unselected icons take the
            // muted text colour.
            int tintValue = selected ? Color.BLACK : muted;
            ikon.setImageTintList(ColorStateList.valueOf(tintValue));
        }

        // Radio: kalau selected, masukkan ic_check_circle di tengah background bg_icon_check_dark.
        // Kalau tidak, kosongkan (biar drawable bg_radio_unselected).
        radio.removeAllViews();
        // Earlier check views were removed just above, so repeated selections never stack more
        // than one check inside a radio.
        if (selected) {
            radio.setBackgroundResource(R.drawable.bg_icon_check_dark);
            // Converts 14 dp to pixels, truncating: density 2.0 gives 28 px, 1.5 gives 21.
            int sizePx = (int) (14 * getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sizePx, sizePx);
            lp.gravity = android.view.Gravity.CENTER;
            ImageView check = new ImageView(this);
            check.setLayoutParams(lp);
            check.setImageResource(R.drawable.ic_check_circle);
            radio.addView(check);
        } else {
            radio.setBackgroundResource(R.drawable.bg_radio_unselected);
        }
    }

    /** Simpan experienceLevel ke Firestore /users/{uid}, lepas itu jump ke GoalActivity. */
    private void saveLevelAndContinue() {
        // A tap with nothing chosen only shows a toast and writes nothing.
        if (selectedLevel == null) {
            Toast.makeText(this, "Sila pilih satu tahap", Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a signed-in user nothing is saved and the flow goes straight on to GoalActivity.
        if (auth.getCurrentUser() == null) {
            // Fallback: kalau user belum login, terus jump supaya flow tak stuck
            goToGoal();
            return;
        }
        String uid = auth.getCurrentUser().getUid();

        // With SetOptions.merge() only these two fields change; other fields on the user document
        // are kept, and the document is created if absent.
        Map<String, Object> data = new HashMap<>();
        data.put("experienceLevel", selectedLevel);
        // Device clock in epoch milliseconds, not a server timestamp.
        data.put("updatedAt", System.currentTimeMillis());

        // Disabled while the write is in flight so repeated taps can't send duplicate writes or
        // open GoalActivity twice; only the failure path re-enables it.
        btnContinue.setEnabled(false);

        db.collection("users").document(uid)
                .set(data, SetOptions.merge())
                .addOnSuccessListener(unused -> goToGoal())
                .addOnFailureListener(e -> {
                    Toast.makeText(this, "Gagal simpan tahap: " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    btnContinue.setEnabled(true);
                });
    }

    /** Jump ke GoalActivity. */
    private void goToGoal() {
        // The intent carries no extras.
        Intent intent = new Intent(this, GoalActivity.class);
        startActivity(intent);
    }
}
