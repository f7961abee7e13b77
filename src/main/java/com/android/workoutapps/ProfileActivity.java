/*
 * Shows and edits the signed-in user's profile, which is stored in the Firestore "users" document
 * keyed by their uid. Each onResume calls loadUserData, which fetches that document and passes it
 * to bindUserDocument. bindUserDocument fills in the username, the initial-letter or Base64 photo
 * avatar, the goal, the BMI, the reminder switch and the unit preference. The username dialog, the
 * settings dialog, the reminder switch and the photo picker all write through saveField, which
 * merges one key plus updatedAt into the same document. The isMetricUnits and
 * suppressReminderCallback fields are state shared between the loader and these edit paths.
 */
package com.android.workoutapps;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private FirebaseFirestore db;

    private TextView tvUsername, tvBmiScore, tvBmiStatus, tvCurrentGoal, tvAvatar, tvUserGoal;
    private ImageView ivAvatarPhoto, ivCrownProfile;
    private SwitchCompat switchReminder;
    private Button btnSignOut, btnUpdateBmi;
    private RelativeLayout btnAppSettings;
    private ImageButton btnEditProfile, btnChangeAvatar;
    private TextView tvChangeGoal;

    // Flag supaya setChecked programmatik tak panggil saveField sekali lagi
    private boolean suppressReminderCallback = false;

    /**
     * Starts as metric until a document loads. bindUserDocument overwrites it,
     * showAppSettingsDialog reads it to preselect an option, and that dialog updates it when the
     * user picks a unit.
     */
    private boolean isMetricUnits = true;

    // PhotoPicker (modern; tak perlu permission tambahan)
    private final ActivityResultLauncher<PickVisualMediaRequest> pickAvatarLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                // The launcher is registered as a field initializer so that registration happens
                // before the activity starts, which registerForActivityResult requires. A null uri
                // means the picker was dismissed without a choice, so nothing changes.
                if (uri != null) handlePickedAvatar(uri);
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        // Init views
        btnEditProfile = findViewById(R.id.btnEditProfile);
        btnUpdateBmi = findViewById(R.id.btnUpdateBmi);
        btnSignOut = findViewById(R.id.btnSignOut);
        tvChangeGoal = findViewById(R.id.tvChangeGoal);
        switchReminder = findViewById(R.id.switchReminder);
        btnAppSettings = findViewById(R.id.btnAppSettings);

        tvUsername = findViewById(R.id.tvUsername);
        tvUserGoal = findViewById(R.id.tvUserGoal);
        tvAvatar = findViewById(R.id.tvAvatar);
        tvBmiScore = findViewById(R.id.tvBmiScore);
        tvBmiStatus = findViewById(R.id.tvBmiStatus);
        tvCurrentGoal = findViewById(R.id.tvCurrentGoal);
        ivAvatarPhoto = findViewById(R.id.ivAvatarPhoto);
        ivCrownProfile = findViewById(R.id.ivCrownProfile);
        btnChangeAvatar = findViewById(R.id.btnChangeAvatar);

        // Bottom nav — Profile is the active tab on this screen.
        BottomNavHelper.setup(this, R.id.navProfile);
        // Home closes this screen instead of starting a new activity.
        findViewById(R.id.navHome).setOnClickListener(v -> finish());
        findViewById(R.id.navWorkout).setOnClickListener(v -> startActivity(new Intent(this, HomeWorkout.class)));
        findViewById(R.id.navSchedule).setOnClickListener(v -> startActivity(new Intent(this, ScheduleActivity.class)));
        findViewById(R.id.navProfile).setOnClickListener(v -> { /* sedang di sini */ });
        findViewById(R.id.navAr).setOnClickListener(v -> startActivity(new Intent(this, QrScanActivity.class)));

        // Edit Profile -> dialog rename username
        btnEditProfile.setOnClickListener(v -> showEditUsernameDialog());

        // Tukar avatar -> PhotoPicker
        btnChangeAvatar.setOnClickListener(v ->
                pickAvatarLauncher.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build()));

        // Update BMI -> BmiActivity (fromProfile, BUKAN welcome flow)
        btnUpdateBmi.setOnClickListener(v -> {
            Intent i = new Intent(this, BmiActivity.class);
            i.putExtra(BmiActivity.EXTRA_FROM_PROFILE, true);
            startActivity(i);
        });

        // Tukar Matlamat -> GoalActivity
        tvChangeGoal.setOnClickListener(v -> {
            startActivity(new Intent(this, GoalActivity.class));
        });

        // App Settings (unit metrik/imperial)
        btnAppSettings.setOnClickListener(v -> showAppSettingsDialog());

        // Log Masuk Semula
        btnSignOut.setOnClickListener(v -> {
            mAuth.signOut();
            Intent intent = new Intent(this, SignActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back on the
            // sign-in screen cannot return to screens from the signed-out session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload setiap kali datang balik (dari BMI/Goal screen)
        loadUserData();
    }

    /**
     * Returns silently when nobody is signed in, so the views keep their layout defaults. The
     * fetch is asynchronous: bindUserDocument runs later on success, and a failure only shows a
     * toast with the exception message.
     */
    private void loadUserData() {
        if (mAuth.getCurrentUser() == null) return;
        String uid = mAuth.getCurrentUser().getUid();

        db.collection("users").document(uid).get()
                .addOnSuccessListener(this::bindUserDocument)
                .addOnFailureListener(e ->
                        Toast.makeText(this, "Gagal muatkan profil: " + e.getMessage(),
                                Toast.LENGTH_SHORT).show());
    }

    private void bindUserDocument(DocumentSnapshot doc) {
        // When the document is missing, every view stays as it was. The reminder listener is also
        // attached only further down this method, so it is not attached in that case.
        if (doc == null || !doc.exists()) return;

        String username = doc.getString("username");
        // A null or empty username falls back to "USER", so the substring(0, 1) below never sees
        // an empty string. For example, "aina" shows as "AINA" with the avatar letter "A".
        if (username == null || username.isEmpty()) username = "USER";
        tvUsername.setText(username.toUpperCase());
        tvAvatar.setText(username.substring(0, 1).toUpperCase());

        // Status premium ditunjuk dengan mahkota kecil
        ivCrownProfile.setVisibility(MembershipUtils.isPremium(doc) ? View.VISIBLE : View.GONE);

        // Gambar avatar (Base64)
        String avatarBase64 = doc.getString("avatarImage");
        // If the stored string fails to decode (bmp is null), both avatar views keep whatever
        // visibility they already had.
        if (avatarBase64 != null && !avatarBase64.isEmpty()) {
            Bitmap bmp = decodeAvatar(avatarBase64);
            if (bmp != null) {
                ivAvatarPhoto.setImageBitmap(bmp);
                ivAvatarPhoto.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the letter's layout space while the photo is
                // drawn over it.
                tvAvatar.setVisibility(View.INVISIBLE);
            }
        } else {
            ivAvatarPhoto.setVisibility(View.GONE);
            tvAvatar.setVisibility(View.VISIBLE);
        }

        // Matlamat
        String goal = doc.getString("fitnessGoal");
        if (goal == null || goal.isEmpty()) goal = "Belum ditetapkan";
        tvUserGoal.setText(goal);
        tvCurrentGoal.setText(goal);

        // BMI
        Double bmi = doc.getDouble("bmi");
        String bmiCategory = doc.getString("bmiCategory");
        // A BMI of zero or below counts as not set, the same as a missing field.
        if (bmi != null && bmi > 0) {
            // The number is formatted in the default locale with one decimal place, so 22.46 shows
            // as "22.5", or as "22,5" in locales that use a decimal comma.
            tvBmiScore.setText(String.format("%.1f", bmi));
            tvBmiStatus.setText(bmiCategory != null && !bmiCategory.isEmpty()
                    ? bmiCategory : "-");
        } else {
            tvBmiScore.setText("--");
            tvBmiStatus.setText("Belum ditetapkan");
        }

        // Reminders toggle
        Boolean remindersEnabled = doc.getBoolean("remindersEnabled");
        // setChecked fires any attached listener. From the second load on, the listener from the
        // previous bind is already attached, so without this flag a reload would write
        // remindersEnabled straight back to Firestore. A missing field counts as reminders on.
        suppressReminderCallback = true;
        switchReminder.setChecked(remindersEnabled == null || remindersEnabled);
        suppressReminderCallback = false;

        // Unit metrik/imperial
        Boolean metric = doc.getBoolean("isMetricUnits");
        // A missing isMetricUnits field counts as metric.
        isMetricUnits = (metric == null) || metric;

        // Toggle handler
        switchReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (suppressReminderCallback) return;
            saveField("remindersEnabled", isChecked);
            Toast.makeText(this, isChecked ? "Peringatan dihidupkan" : "Peringatan dimatikan",
                    Toast.LENGTH_SHORT).show();
        });
    }

    // EDIT USERNAME
    private void showEditUsernameDialog() {
        // The field is prefilled from tvUsername, which holds upper-cased text. Saving without
        // edits therefore stores the name in upper case, for example "AINA" instead of "aina".
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(tvUsername.getText().toString());
        input.setHint("Username");

        new AlertDialog.Builder(this)
                .setTitle("Edit Profil")
                .setMessage("Kemaskini nama paparan anda")
                .setView(input)
                .setPositiveButton("Simpan", (dialog, which) -> {
                    String newName = input.getText().toString().trim();
                    // Input that is blank after trimming is rejected with a toast. The dialog
                    // still closes, because the positive button dismisses it after the click.
                    if (newName.isEmpty()) {
                        Toast.makeText(this, "Username tidak boleh kosong", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The screen updates right away without waiting for the write. If the write
                    // fails, saveField only shows a toast, and the new name stays on screen until
                    // the next reload.
                    saveField("username", newName);
                    tvUsername.setText(newName.toUpperCase());
                    tvAvatar.setText(newName.substring(0, 1).toUpperCase());
                    Toast.makeText(this, "Profil dikemaskini", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Batal", null)
                .show();
    }

    // APP SETTINGS — unit metrik/imperial
    private void showAppSettingsDialog() {
        String[] options = {"Metric (kg / cm)", "Imperial (lb / in)"};
        // Index 0 is metric and index 1 is imperial; the click handler maps which == 0 back to
        // metric.
        int checkedItem = isMetricUnits ? 0 : 1;

        new AlertDialog.Builder(this)
                .setTitle("Tetapan Aplikasi")
                .setSingleChoiceItems(options, checkedItem, (dialog, which) -> {
                    isMetricUnits = (which == 0);
                    // Choosing an option saves and closes at once, without any confirm button.
                    saveField("isMetricUnits", isMetricUnits);
                    Toast.makeText(this, "Unit pilihan dikemaskini", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .setNegativeButton("Tutup", null)
                .show();
    }

    // AVATAR (PhotoPicker -> Base64)
    private void handlePickedAvatar(Uri uri) {
        // try-with-resources closes the picker stream. Any exception during opening, decoding or
        // encoding ends in the toast below, and nothing is saved.
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            Bitmap original = BitmapFactory.decodeStream(is);
            if (original == null) {
                Toast.makeText(this, "Gagal baca gambar", Toast.LENGTH_SHORT).show();
                return;
            }
            // The image is scaled down to at most 300 px on its longest side and re-encoded as
            // JPEG at quality 70, which keeps the Base64 string small enough to store inside the
            // user document.
            Bitmap resized = resizeBitmap(original, 300);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            resized.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            // NO_WRAP produces a single-line string and matches the flag decodeAvatar uses to read
            // it back.
            String base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

            // The resized bitmap is shown locally before the save completes, so a failed write
            // still leaves the new photo on screen until the next reload.
            ivAvatarPhoto.setImageBitmap(resized);
            ivAvatarPhoto.setVisibility(View.VISIBLE);
            tvAvatar.setVisibility(View.INVISIBLE);

            saveField("avatarImage", base64);
        } catch (Exception e) {
            Toast.makeText(this, "Gagal proses gambar: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private Bitmap resizeBitmap(Bitmap source, int maxSize) {
        int w = source.getWidth(), h = source.getHeight();
        // The smaller of the two ratios makes the longest side equal maxSize. For example,
        // 1200x800 with max 300 gives min(0.25, 0.375) = 0.25, so the result is 300x200. An image
        // that already fits has a ratio of 1 or more and is returned unchanged.
        float ratio = Math.min((float) maxSize / w, (float) maxSize / h);
        if (ratio >= 1f) return source;
        int nw = Math.round(w * ratio);
        int nh = Math.round(h * ratio);
        return Bitmap.createScaledBitmap(source, nw, nh, true);
    }

    /**
     * Returns null either when Base64.decode throws on malformed input or when decodeByteArray
     * cannot make an image from the bytes.
     */
    private Bitmap decodeAvatar(String base64String) {
        try {
            byte[] bytes = Base64.decode(base64String, Base64.NO_WRAP);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    // SIMPAN FIELD TUNGGAL KE FIRESTORE (merge)
    private void saveField(String key, Object value) {
        // Does nothing, with no message, when nobody is signed in.
        if (mAuth.getCurrentUser() == null) return;
        String uid = mAuth.getCurrentUser().getUid();

        // A merge write touches only this key and updatedAt, leaving every other field intact.
        // updatedAt is stored as an epoch-millisecond number rather than a Firestore Timestamp.
        // There is no success callback; only failures are reported.
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        data.put("updatedAt", System.currentTimeMillis());

        db.collection("users").document(uid)
                .set(data, SetOptions.merge())
                .addOnFailureListener(e ->
                        Toast.makeText(this, "Gagal simpan: " + e.getMessage(),
                                Toast.LENGTH_SHORT).show());
    }
}
