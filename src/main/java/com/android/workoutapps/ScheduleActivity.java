/*
 * Lets a signed-in user plan workout sessions on a month calendar, store them in Firestore under
 * their user document, and complete them for capped points. The exercise passed in through the
 * intent extras is the one that gets scheduled, either on a tapped day and time slot or as a
 * weekly pattern built from the user's profile. onCreate wires the views and then reads the
 * profile before loading sessions, so the suggestion card reflects the stored goal, level,
 * frequency and BMI category. Each add, edit, delete or completion ends by reloading the sessions
 * collection, which refills the shared sessions list, re-sorts it and redraws both the list and
 * the calendar.
 */
package com.android.workoutapps;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScheduleActivity extends AppCompatActivity {

    /**
     * Hour windows for the three slots, start inclusive and end exclusive, used only by
     * isCompletedOnTime; Morning covers hours 6 through 9, so a completion at 10:00 is not on
     * time.
     */
    private static final int MORNING_START = 6;
    private static final int MORNING_END = 10;
    private static final int AFTERNOON_START = 12;
    private static final int AFTERNOON_END = 16;
    private static final int EVENING_START = 18;
    private static final int EVENING_END = 22;
    /**
     * Ceiling on the user's stored points; completeSession clamps the new total to it inside the
     * transaction, so a user at 145 finishing an Expert session (20) ends at 150 and is credited
     * 5.
     */
    private static final int MAX_POINTS = 150;

    /**
     * Intent extra keys read in onCreate; without the id and title extras the suggestion card
     * stays hidden and both save paths stop with a toast.
     */
    public static final String EXTRA_EXERCISE_ID = "extra_exercise_id";
    public static final String EXTRA_EXERCISE_TITLE = "extra_exercise_title";
    public static final String EXTRA_EXERCISE_LEVEL = "extra_exercise_level";
    public static final String EXTRA_EXERCISE_DURATION = "extra_exercise_duration";
    public static final String EXTRA_EXERCISE_KCAL = "extra_exercise_kcal";

    /**
     * Slot strings stored verbatim in each session's time field and compared with equals when
     * editing and checking on-time completion, so changing them would stop existing documents from
     * matching.
     */
    private static final String TIME_MORNING = "Morning";
    private static final String TIME_AFTERNOON = "Afternoon";
    private static final String TIME_EVENING = "Evening";

    /**
     * Captured once when the activity is created; it is the fallback year for a loaded session
     * with no year field and the base of the calendar's limit on later years.
     */
    private final int ALLOWED_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    private FirebaseAuth mAuth;
    private FirebaseFirestore db;

    /**
     * Exercise being scheduled, copied from the intent; every new session document built by
     * buildSessionData takes its exercise fields from here, and duration and kcal default to 0
     * when their extras are absent.
     */
    private String pendingExerciseId;
    private String pendingExerciseTitle;
    private String pendingExerciseLevel;
    private int pendingExerciseDuration;
    private int pendingExerciseKcal;

    private LinearLayout cardSuggestion;
    private TextView tvSuggestionText;
    private TextView btnApplySuggestion;
    private LinearLayout cardSetDay;
    private LinearLayout calendarContainer;
    private TextView txtMonthYear;
    private TextView btnPrevMonth, btnNextMonth;
    private GridLayout gridCalendarDays;
    private TextView btnMorning, btnAfternoon, btnEvening;
    private MaterialButton btnSaveSchedule;
    private TextView btnShowHistory;
    private LinearLayout scheduleListContainer;

    /**
     * Month the calendar grid shows; the previous and next buttons move it, and addToSchedule
     * takes a new session's year and month from it.
     */
    private Calendar currentMonth = Calendar.getInstance();
    /**
     * -1 means no day is selected. It is reset after a successful save and when the month changes.
     */
    private int selectedDay = -1;
    /**
     * Empty until a slot button is tapped; addToSchedule requires it to be non-empty and clears it
     * after a successful save.
     */
    private String selectedTime = "";

    /**
     * Local copy of the user's scheduleSessions documents, refilled wholesale by each load and
     * kept sorted by date; both the list rows and the calendar's underlined days read it.
     */
    private final List<ScheduleSession> sessions = new ArrayList<>();

    /**
     * Profile values for the suggestion card and useThisSuggestion; they keep these defaults when
     * nobody is signed in, the profile read fails or a field is missing.
     */
    private String userGoal = "General Fitness";
    private String userLevel = "";
    private String userFrequency = "";
    private String userBmiCategory = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        // Read before any listener can fire, because renderSuggestionCard and both save paths
        // check pendingExerciseId and pendingExerciseTitle.
        pendingExerciseId = getIntent().getStringExtra(EXTRA_EXERCISE_ID);
        pendingExerciseTitle = getIntent().getStringExtra(EXTRA_EXERCISE_TITLE);
        pendingExerciseLevel = getIntent().getStringExtra(EXTRA_EXERCISE_LEVEL);
        pendingExerciseDuration = getIntent().getIntExtra(EXTRA_EXERCISE_DURATION, 0);
        pendingExerciseKcal = getIntent().getIntExtra(EXTRA_EXERCISE_KCAL, 0);

        cardSuggestion = findViewById(R.id.cardSuggestion);
        tvSuggestionText = findViewById(R.id.tvSuggestionText);
        btnApplySuggestion = findViewById(R.id.btnApplySuggestion);
        cardSetDay = findViewById(R.id.cardSetDay);
        calendarContainer = findViewById(R.id.calendarContainer);
        txtMonthYear = findViewById(R.id.txtMonthYear);
        btnPrevMonth = findViewById(R.id.btnPrevMonth);
        btnNextMonth = findViewById(R.id.btnNextMonth);
        gridCalendarDays = findViewById(R.id.gridCalendarDays);
        btnMorning = findViewById(R.id.btnMorning);
        btnAfternoon = findViewById(R.id.btnAfternoon);
        btnEvening = findViewById(R.id.btnEvening);
        scheduleListContainer = findViewById(R.id.scheduleListContainer);
        btnShowHistory = findViewById(R.id.btnShowHistory);
        btnSaveSchedule = findViewById(R.id.btnSaveSchedule);

        // Calendar dipapar untuk currentMonth (bulan semasa); kotak "Set a day" togol paparannya.
        showCalendar();

        // Tapping the Set a day card flips the calendar between visible and gone without touching
        // the selected day or slot.
        cardSetDay.setOnClickListener(v ->
                calendarContainer.setVisibility(calendarContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        // A picked day belongs to the month it was picked in, so changing the month clears it.
        btnPrevMonth.setOnClickListener(v -> {
            currentMonth.add(Calendar.MONTH, -1);
            selectedDay = -1;
            showCalendar();
        });
        btnNextMonth.setOnClickListener(v -> {
            currentMonth.add(Calendar.MONTH, 1);
            selectedDay = -1;
            showCalendar();
        });

        // Each slot button only records its slot and repaints the three buttons; nothing is
        // written until the save button is pressed.
        btnMorning.setOnClickListener(v -> { selectedTime = TIME_MORNING; updateTimeSelection(); });
        btnAfternoon.setOnClickListener(v -> { selectedTime = TIME_AFTERNOON; updateTimeSelection(); });
        btnEvening.setOnClickListener(v -> { selectedTime = TIME_EVENING; updateTimeSelection(); });

        btnSaveSchedule.setOnClickListener(v -> addToSchedule());
        btnApplySuggestion.setOnClickListener(v -> useThisSuggestion());
        btnShowHistory.setOnClickListener(v -> showHistoryDialog());

        // Called after every view has been found, because its callbacks draw into the suggestion
        // card, the list and the calendar.
        loadUserProfileThenLoadSessions();

        // setupBottomNav then sets click listeners on the same nav ids, so any click listeners
        // that setup attached to those views are replaced, since a view keeps only one.
        BottomNavHelper.setup(this, R.id.navSchedule);
        setupBottomNav();
    }

    private void setupBottomNav() {
        // Home finishes this screen, while Workout, Profile and the AR entry open on top and leave
        // it on the back stack.
        findViewById(R.id.navHome).setOnClickListener(v -> {
            startActivity(new Intent(ScheduleActivity.this, Homepage.class));
            finish();
        });
        findViewById(R.id.navWorkout).setOnClickListener(
                v -> startActivity(new Intent(ScheduleActivity.this, HomeWorkout.class)));
        // An empty listener makes a tap on the current tab do nothing.
        findViewById(R.id.navSchedule).setOnClickListener(v -> {
        });
        findViewById(R.id.navProfile).setOnClickListener(
                v -> startActivity(new Intent(ScheduleActivity.this, ProfileActivity.class)));
        findViewById(R.id.navAr).setOnClickListener(
                v -> startActivity(new Intent(ScheduleActivity.this, QrScanActivity.class)));
    }

    // Suggestion diadjust ikut userGoal + userLevel + userFrequency + bmiCategory,
    // jadi profil user dibaca dari Firestore dulu sebelum muat sesi.
    private void loadUserProfileThenLoadSessions() {
        // With no signed-in user the card is drawn from the default profile values and sessions
        // are not loaded at all.
        if (mAuth.getCurrentUser() == null) {
            renderSuggestionCard();
            return;
        }
        // Success and failure both draw the card and then load sessions, so a failed profile read
        // only loses personalisation, not the schedule.
        db.collection("users").document(mAuth.getCurrentUser().getUid()).get()
                .addOnSuccessListener(doc -> {
                    if (doc != null && doc.exists()) {
                        String goal = doc.getString("fitnessGoal");
                        // The goal is adopted only when non-empty, while level, frequency and BMI
                        // category also accept an empty string, which then matches none of the
                        // known values further down.
                        if (goal != null && !goal.isEmpty()) userGoal = goal;
                        String level = doc.getString("experienceLevel");
                        if (level != null) userLevel = level;
                        String freq = doc.getString("trainingFrequency");
                        if (freq != null) userFrequency = freq;
                        String bmiCategory = doc.getString("bmiCategory");
                        if (bmiCategory != null) userBmiCategory = bmiCategory;
                    }
                    renderSuggestionCard();
                    loadScheduleSessionsFromFirestore();
                })
                .addOnFailureListener(e -> {
                    renderSuggestionCard();
                    loadScheduleSessionsFromFirestore();
                });
    }

    /**
     * Returns null when nobody is signed in; every caller checks for null and stops before
     * touching Firestore.
     */
    private CollectionReference sessionsRef() {
        if (mAuth.getCurrentUser() == null) return null;
        return db.collection("users").document(mAuth.getCurrentUser().getUid())
                .collection("scheduleSessions");
    }

    /**
     * completeSession writes finished sessions here and showHistoryDialog reads them back; null
     * when signed out.
     */
    private CollectionReference historyRef() {
        if (mAuth.getCurrentUser() == null) return null;
        return db.collection("users").document(mAuth.getCurrentUser().getUid())
                .collection("exerciseHistory");
    }

    private void loadScheduleSessionsFromFirestore() {
        CollectionReference ref = sessionsRef();
        if (ref == null) return;

        // A one-time read, not a listener, so the list only changes when this method runs again.
        ref.get()
                .addOnSuccessListener(querySnapshot -> {
                    // Cleared inside the callback, so the old rows stay on screen until the new
                    // snapshot arrives.
                    sessions.clear();
                    for (QueryDocumentSnapshot doc : querySnapshot) {
                        ScheduleSession s = new ScheduleSession();
                        s.firestoreId = doc.getId();
                        s.exerciseId = doc.getString("exerciseId");
                        s.exerciseName = doc.getString("exerciseName");
                        s.exerciseLevel = doc.getString("exerciseLevel");
                        Long durationMin = doc.getLong("durationMin");
                        // Missing fields fall back to 0 for numbers, month 0 (January), day 1 and
                        // ALLOWED_YEAR for the year, so a partial document still sorts and marks a
                        // calendar day.
                        s.durationMin = durationMin != null ? durationMin.intValue() : 0;
                        Long kcal = doc.getLong("kcal");
                        s.kcal = kcal != null ? kcal.intValue() : 0;
                        Long y = doc.getLong("year");
                        Long m = doc.getLong("month");
                        Long d = doc.getLong("day");
                        s.year = y != null ? y.intValue() : ALLOWED_YEAR;
                        s.month = m != null ? m.intValue() : 0;
                        s.day = d != null ? d.intValue() : 1;
                        s.time = doc.getString("time");
                        s.label = doc.getString("label");
                        sessions.add(s);
                    }
                    // Sorting comes before both redraws so rows appear in date order; afterwards
                    // the stored sessions are handed to ReminderScheduler.rescheduleAllUpcoming.
                    sortSessions();
                    showScheduleList();
                    showCalendar();
                    ReminderScheduler.rescheduleAllUpcoming(this);
                })
                .addOnFailureListener(e ->
                        Toast.makeText(this, "Gagal muat jadual: " + e.getMessage(), Toast.LENGTH_SHORT).show());
    }

    private void sortSessions() {
        // Orders by year, then zero-based month, then day; sessions on the same date keep their
        // snapshot order because Collections.sort is stable and the slot is not compared.
        Collections.sort(sessions, (a, b) -> {
            if (a.year != b.year) return Integer.compare(a.year, b.year);
            if (a.month != b.month) return Integer.compare(a.month, b.month);
            return Integer.compare(a.day, b.day);
        });
    }

    /**
     * Builds four bullet paragraphs: the goal with an optional level, the slot from
     * suggestedTimeForGoal, a meal line from mealSuggestionFor and days per week from the
     * frequency.
     */
    private void renderSuggestionCard() {
        if (pendingExerciseId == null || pendingExerciseTitle == null) {
            cardSuggestion.setVisibility(View.GONE);
            return;
        }
        cardSuggestion.setVisibility(View.VISIBLE);

        String suggestedTime = suggestedTimeForGoal(userGoal);
        String meal = mealSuggestionFor(userBmiCategory, userGoal, pendingExerciseLevel);
        int daysPerWeek = daysPerWeekFromFrequency(userFrequency);

        StringBuilder text = new StringBuilder();
        text.append("• Matlamat: ").append(userGoal);
        // Level is appended only when non-empty, so a profile without experienceLevel shows just
        // the goal.
        if (!userLevel.isEmpty()) text.append(" · Tahap: ").append(userLevel);
        text.append("\n\n");
        text.append("• Sesi sesuai untuk \"").append(pendingExerciseTitle)
                .append("\": ").append(suggestedTime);
        text.append("\n\n");
        text.append("• Cadangan pemakanan: ").append(meal);
        text.append("\n\n");
        text.append("• Kekerapan disyorkan: ").append(daysPerWeek).append(" hari/minggu");

        tvSuggestionText.setText(text.toString());
    }

    /**
     * Exact, case-sensitive match: Weight Loss maps to Morning, Muscle Gain to Evening, and every
     * other goal, including the General Fitness default, to Afternoon.
     */
    private String suggestedTimeForGoal(String goal) {
        if ("Weight Loss".equals(goal)) return TIME_MORNING;
        if ("Muscle Gain".equals(goal)) return TIME_EVENING;
        return TIME_AFTERNOON;
    }

    // Cadangan pemakanan ikut kategori BMI dan matlamat pengguna.
    private String mealSuggestionFor(String bmiCategory, String goal, String level) {
        // The goal is checked first and BMI only refines within it, with BMI matched ignoring case
        // but the goal not; Weight Loss with category obese gives the reduce-excess line, while
        // General Fitness with Obese falls through to the portion-control line.
        boolean isUnderweight = "Underweight".equalsIgnoreCase(bmiCategory);
        boolean isOverweightOrObese = "Overweight".equalsIgnoreCase(bmiCategory)
                || "Obese".equalsIgnoreCase(bmiCategory);

        if ("Weight Loss".equals(goal)) {
            if (isOverweightOrObese) {
                return "Kurangkan kalori berlebihan - utamakan protein rendah lemak, sayur, dan kurangkan gula/karbohidrat ringkas.";
            }
            return "Defisit kalori sederhana - protein secukupnya, banyakkan sayur & serat untuk kenyang lebih lama.";
        }
        if ("Muscle Gain".equals(goal)) {
            if (isUnderweight) {
                return "Surplus kalori - tambah protein tinggi (ayam, telur, ikan) dan karbohidrat kompleks untuk sokong pertumbuhan otot.";
            }
            return "Protein tinggi (1.6-2g/kg berat badan) selepas latihan, karbohidrat kompleks untuk tenaga.";
        }
        if (isUnderweight) {
            return "Diet seimbang dengan sedikit surplus kalori - jangan skip meal, utamakan makanan berkhasiat.";
        }
        if (isOverweightOrObese) {
            return "Diet seimbang dengan kawalan bahagian (portion control) - kurangkan makanan diproses.";
        }
        return "Diet seimbang - campuran protein, karbohidrat kompleks, dan sayur-sayuran setiap waktu makan.";
    }

    /**
     * Maps the stored range to its lower bound, so 4-5 gives 4, while an empty or unknown value
     * gives 3; dayPatternFor then turns the count into weekdays.
     */
    private int daysPerWeekFromFrequency(String frequency) {
        if ("2-3".equals(frequency)) return 2;
        if ("4-5".equals(frequency)) return 4;
        if ("6-7".equals(frequency)) return 6;
        return 3;
    }

    /**
     * Adds one session per weekday in the pattern, each at the slot chosen for the goal and dated
     * to the next occurrence of that weekday from today.
     */
    private void useThisSuggestion() {
        if (pendingExerciseId == null || pendingExerciseTitle == null) {
            Toast.makeText(this, "Sila pilih exercise dari Workout page dahulu", Toast.LENGTH_SHORT).show();
            return;
        }
        CollectionReference ref = sessionsRef();
        if (ref == null) {
            Toast.makeText(this, "Sila log masuk semula", Toast.LENGTH_SHORT).show();
            return;
        }
        int daysPerWeek = daysPerWeekFromFrequency(userFrequency);
        String suggestedTime = suggestedTimeForGoal(userGoal);
        int[] targetDaysOfWeek = dayPatternFor(daysPerWeek);
        // Stays disabled until every add has answered, successful or not, so a second tap cannot
        // start a duplicate batch.
        btnApplySuggestion.setEnabled(false);
        int total = targetDaysOfWeek.length;
        // One-element array so the completion lambdas can share a counter; Task listeners added
        // without an executor run on the main thread, so the increments do not race.
        int[] completedCount = {0};

        for (int dow : targetDaysOfWeek) {
            // Each weekday gets its own Calendar, captured by its callback so the reminder uses
            // that session's date.
            Calendar target = nextOccurrenceOfDayOfWeek(dow);
            Map<String, Object> data = buildSessionData(
                    target.get(Calendar.YEAR), target.get(Calendar.MONTH),
                    target.get(Calendar.DAY_OF_MONTH), suggestedTime, target);
            // A failed add schedules no reminder but still counts toward total, so the button is
            // re-enabled and the list reloaded once every add has answered.
            ref.add(data).addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    ReminderScheduler.schedule(ScheduleActivity.this, task.getResult().getId(),
                            pendingExerciseTitle, target.get(Calendar.YEAR),
                            target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH),
                            suggestedTime);
                }
                completedCount[0]++;
                if (completedCount[0] == total) {
                    btnApplySuggestion.setEnabled(true);
                    Toast.makeText(this, total + " sesi berjaya dijadualkan", Toast.LENGTH_SHORT).show();
                    loadScheduleSessionsFromFirestore();
                }
            });
        }
    }

    /**
     * 3, 4 and 6 have their own patterns. Every other count, including 2, gets Monday and
     * Thursday.
     */
    private int[] dayPatternFor(int daysPerWeek) {
        // Days are Calendar constants, Sunday 1 through Saturday 7, listed in weekday order.
        switch (daysPerWeek) {
            case 3: return new int[]{Calendar.MONDAY, Calendar.WEDNESDAY, Calendar.FRIDAY};
            case 4: return new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.THURSDAY, Calendar.FRIDAY};
            case 6: return new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
            case 2: default: return new int[]{Calendar.MONDAY, Calendar.THURSDAY};
        }
    }

    /**
     * Returns today when the weekday already matches and never a past date; today Wednesday (4)
     * with target Monday (2) gives (2 - 4 + 7) % 7 = 5 days ahead, the +7 keeping the operand
     * non-negative.
     */
    private Calendar nextOccurrenceOfDayOfWeek(int targetDayOfWeek) {
        Calendar cal = Calendar.getInstance();
        int currentDow = cal.get(Calendar.DAY_OF_WEEK);
        int diff = (targetDayOfWeek - currentDow + 7) % 7;
        cal.add(Calendar.DAY_OF_MONTH, diff);
        return cal;
    }

    /**
     * Rebuilds the whole grid on each call: an upper-case English title, blank cells up to the
     * first weekday, then one cell per day; runs after every day tap, month change and session
     * load.
     */
    private void showCalendar() {
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
        txtMonthYear.setText(monthFormat.format(currentMonth.getTime()).toUpperCase());
        gridCalendarDays.removeAllViews();
        gridCalendarDays.setColumnCount(7);

        Calendar tempCalendar = (Calendar) currentMonth.clone();
        tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // Blanks assume a Sunday-first grid: a month starting on a Wednesday (DAY_OF_WEEK 4) gets
        // 3 empty cells before day 1.
        int startOffset = tempCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        // getActualMaximum gives the real month length, such as 29 for February in a leap year.
        int totalDays = tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < startOffset; i++) {
            TextView emptyBox = new TextView(this);
            gridCalendarDays.addView(emptyBox, newDayParams());
        }

        Calendar today = Calendar.getInstance();
        int viewYear = currentMonth.get(Calendar.YEAR);
        int viewMonth = currentMonth.get(Calendar.MONTH);

        for (int day = 1; day <= totalDays; day++) {
            // Final copy so each cell's click lambda captures its own day rather than the loop
            // variable.
            final int dayNumber = day;
            TextView dayBox = new TextView(this);
            dayBox.setText(String.valueOf(day));
            dayBox.setGravity(Gravity.CENTER);
            dayBox.setPadding(0, 12, 0, 12);

            boolean isPast = isBeforeToday(viewYear, viewMonth, day, today);
            // Years more than one past the creation-time year are greyed out, so only those years
            // and earlier future dates can be picked.
            boolean isOutsideAllowedYear = viewYear > ALLOWED_YEAR + 1;
            boolean hasSession = hasSessionOn(viewYear, viewMonth, day);

            // Past and out-of-range days are grey and get no click listener, so they can never
            // become selectedDay.
            if (isPast || isOutsideAllowedYear) {
                dayBox.setTextColor(0xFF4A4A4A);
                dayBox.setClickable(false);
            } else {
                dayBox.setTextColor(Color.WHITE);
                // selectedDay is cleared whenever the month changes, so it always belongs to the
                // month shown.
                if (day == selectedDay) {
                    dayBox.setBackgroundResource(R.drawable.bg_day_selected);
                    dayBox.setTextColor(0xFFD4FF3D);
                } else if (hasSession) {
                    // A day with a session is lime and underlined unless it is the selected day,
                    // which gets the highlight background instead; greyed days are not marked.
                    dayBox.setTextColor(0xFFD4FF3D);
                    dayBox.setPaintFlags(dayBox.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
                }

                // Redrawing after selection removes the previous day's highlight.
                dayBox.setOnClickListener(v -> {
                    selectedDay = dayNumber;
                    showCalendar();
                });
            }
            gridCalendarDays.addView(dayBox, newDayParams());
        }
    }

    /**
     * Compares year, then month, then day, ignoring time of day, so today itself is not counted as
     * past.
     */
    private boolean isBeforeToday(int year, int month, int day, Calendar today) {
        int todayY = today.get(Calendar.YEAR);
        int todayM = today.get(Calendar.MONTH);
        int todayD = today.get(Calendar.DAY_OF_MONTH);
        if (year != todayY) return year < todayY;
        if (month != todayM) return month < todayM;
        return day < todayD;
    }

    /**
     * Linear scan over sessions, run once per day cell, so a redraw costs days times sessions
     * comparisons.
     */
    private boolean hasSessionOn(int year, int month, int day) {
        for (ScheduleSession s : sessions) {
            if (s.year == year && s.month == month && s.day == day) return true;
        }
        return false;
    }

    private GridLayout.LayoutParams newDayParams() {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // Width 0 with weight 1 shares each row evenly among the seven columns set in
        // showCalendar.
        params.width = 0;
        params.height = GridLayout.LayoutParams.WRAP_CONTENT;
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        return params;
    }

    /**
     * Resets all three slot buttons to the dark style, then highlights the one matching
     * selectedTime; an empty selectedTime leaves none highlighted, which is how the reset after
     * saving becomes visible.
     */
    private void updateTimeSelection() {
        btnMorning.setBackgroundResource(R.drawable.bg_card_dark);
        btnAfternoon.setBackgroundResource(R.drawable.bg_card_dark);
        btnEvening.setBackgroundResource(R.drawable.bg_card_dark);
        btnMorning.setTextColor(Color.WHITE);
        btnAfternoon.setTextColor(Color.WHITE);
        btnEvening.setTextColor(Color.WHITE);

        if (selectedTime.equals(TIME_MORNING)) {
            btnMorning.setBackgroundResource(R.drawable.bg_card_green_border);
            btnMorning.setTextColor(0xFFD4FF3D);
        } else if (selectedTime.equals(TIME_AFTERNOON)) {
            btnAfternoon.setBackgroundResource(R.drawable.bg_card_green_border);
            btnAfternoon.setTextColor(0xFFD4FF3D);
        } else if (selectedTime.equals(TIME_EVENING)) {
            btnEvening.setBackgroundResource(R.drawable.bg_card_green_border);
            btnEvening.setTextColor(0xFFD4FF3D);
        }
    }

    /**
     * Guards run in order: exercise present, day picked, slot picked, user signed in, each
     * stopping with its own toast.
     */
    private void addToSchedule() {
        if (pendingExerciseId == null || pendingExerciseTitle == null) {
            Toast.makeText(this, "Sila pilih exercise dari Workout page dahulu", Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedDay == -1) { Toast.makeText(this, "Sila pilih tarikh dahulu", Toast.LENGTH_SHORT).show(); return; }
        if (selectedTime.isEmpty()) { Toast.makeText(this, "Sila pilih waktu (Morning/Afternoon/Evening)", Toast.LENGTH_SHORT).show(); return; }
        CollectionReference ref = sessionsRef();
        if (ref == null) { Toast.makeText(this, "Sila log masuk semula", Toast.LENGTH_SHORT).show(); return; }

        // Year and month come from the month currently displayed, which is the month the day was
        // tapped in.
        int year = currentMonth.get(Calendar.YEAR);
        int month = currentMonth.get(Calendar.MONTH);
        // Cloned so setting the day does not move currentMonth; the date is used only for the
        // weekday in the label.
        Calendar pickedDate = (Calendar) currentMonth.clone();
        pickedDate.set(Calendar.DAY_OF_MONTH, selectedDay);

        Map<String, Object> data = buildSessionData(year, month, selectedDay, selectedTime, pickedDate);

        // Copies taken before the asynchronous add, because the success callback clears
        // selectedDay and selectedTime and the user may change them while the write is pending.
        final int savedDay = selectedDay;
        final String savedTime = selectedTime;

        // Disabled during the write so repeated taps cannot add the same session twice; both
        // outcomes re-enable it.
        btnSaveSchedule.setEnabled(false);
        ref.add(data)
                .addOnSuccessListener(docRef -> {
                    ReminderScheduler.schedule(ScheduleActivity.this, docRef.getId(),
                            pendingExerciseTitle, year, month, savedDay, savedTime);
                    btnSaveSchedule.setEnabled(true);
                    selectedDay = -1;
                    selectedTime = "";
                    updateTimeSelection();
                    Toast.makeText(this, "Sesi ditambah", Toast.LENGTH_SHORT).show();
                    loadScheduleSessionsFromFirestore();
                })
                .addOnFailureListener(e -> {
                    // On failure the day and slot stay selected, so the user can retry as is.
                    btnSaveSchedule.setEnabled(true);
                    Toast.makeText(this, "Gagal simpan: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Shared by the manual save and the weekly suggestion; month is stored zero-based as Calendar
     * gives it, and the label is dateForLabel in EEE, MMM d form followed by a dot separator and
     * the slot.
     */
    private Map<String, Object> buildSessionData(int year, int month, int day, String time, Calendar dateForLabel) {
        SimpleDateFormat labelFormat = new SimpleDateFormat("EEE, MMM d", Locale.ENGLISH);
        String dateLabel = labelFormat.format(dateForLabel.getTime()) + " · " + time;

        Map<String, Object> data = new HashMap<>();
        data.put("exerciseId", pendingExerciseId);
        data.put("exerciseName", pendingExerciseTitle);
        data.put("exerciseLevel", pendingExerciseLevel);
        data.put("durationMin", pendingExerciseDuration);
        data.put("kcal", pendingExerciseKcal);
        data.put("year", year);
        data.put("month", month);
        data.put("day", day);
        data.put("time", time);
        data.put("label", dateLabel);
        // createdAt comes from the device clock in milliseconds, not from a server timestamp.
        data.put("createdAt", System.currentTimeMillis());
        return data;
    }

    /**
     * Inflates one row per session in sorted order; each row's buttons capture that session
     * object, so edit and complete act on the document id it carries.
     */
    private void showScheduleList() {
        scheduleListContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (ScheduleSession session : sessions) {
            View itemView = inflater.inflate(R.layout.activity_item_schedule_session, scheduleListContainer, false);
            TextView txtName = itemView.findViewById(R.id.txtSessionExerciseName);
            TextView txtDate = itemView.findViewById(R.id.txtSessionDate);
            FrameLayout btnEdit = itemView.findViewById(R.id.btnEditSession);
            FrameLayout btnComplete = itemView.findViewById(R.id.btnCompleteSession);
            // A null name or label from a partial document shows a placeholder or blank text
            // instead of failing.
            txtName.setText(session.exerciseName != null ? session.exerciseName : "Exercise");
            txtDate.setText(session.label != null ? session.label : "");
            btnEdit.setOnClickListener(v -> openEditDialog(session));
            btnComplete.setOnClickListener(v -> completeSession(session));
            scheduleListContainer.addView(itemView);
        }
    }

    /**
     * The dialog works on local copies, editDate and editTime, changed as the user picks; nothing
     * is written until Save changes.
     */
    private void openEditDialog(ScheduleSession session) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_exercise);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvName = dialog.findViewById(R.id.tvEditExerciseName);
        LinearLayout btnPickDate = dialog.findViewById(R.id.btnEditPickDate);
        TextView tvSelectedDate = dialog.findViewById(R.id.tvEditSelectedDate);
        TextView btnMorningEdit = dialog.findViewById(R.id.btnEditMorning);
        TextView btnAfternoonEdit = dialog.findViewById(R.id.btnEditAfternoon);
        TextView btnEveningEdit = dialog.findViewById(R.id.btnEditEvening);
        MaterialButton btnSaveChanges = dialog.findViewById(R.id.btnSaveEditChanges);
        MaterialButton btnDelete = dialog.findViewById(R.id.btnDeleteExercise);
        ImageView btnClose = dialog.findViewById(R.id.btnCloseEditDialog);

        tvName.setText(session.exerciseName != null ? session.exerciseName : "Exercise");

        Calendar editDate = Calendar.getInstance();
        // set(year, month, day) keeps the current hour and minute from getInstance; only the date
        // fields are read back later.
        editDate.set(session.year, session.month, session.day);

        // One-element array so the button lambdas can reassign the slot; a session with no time
        // starts as Morning.
        final String[] editTime = new String[]{session.time != null ? session.time : TIME_MORNING};

        // tvEditSelectedDate papar tarikh yang user pilih (atau tarikh asal sesi).
        SimpleDateFormat fullFormat = new SimpleDateFormat("EEE, MMM d yyyy", Locale.ENGLISH);
        tvSelectedDate.setText(fullFormat.format(editDate.getTime()));

        // Repaints all three buttons from editTime[0], pairing each button with its slot string by
        // index.
        Runnable refreshTimeButtons = () -> {
            TextView[] all = {btnMorningEdit, btnAfternoonEdit, btnEveningEdit};
            String[] values = {TIME_MORNING, TIME_AFTERNOON, TIME_EVENING};
            for (int i = 0; i < all.length; i++) {
                boolean selected = values[i].equals(editTime[0]);
                all[i].setBackgroundResource(selected ? R.drawable.bg_card_green_border : R.drawable.bg_card_stroke);
                all[i].setTextColor(selected ? 0xFFD4FF3D : Color.WHITE);
            }
        };
        refreshTimeButtons.run();

        btnMorningEdit.setOnClickListener(v -> { editTime[0] = TIME_MORNING; refreshTimeButtons.run(); });
        btnAfternoonEdit.setOnClickListener(v -> { editTime[0] = TIME_AFTERNOON; refreshTimeButtons.run(); });
        btnEveningEdit.setOnClickListener(v -> { editTime[0] = TIME_EVENING; refreshTimeButtons.run(); });

        btnPickDate.setOnClickListener(v -> {
            Calendar today = Calendar.getInstance();
            android.app.DatePickerDialog picker = new android.app.DatePickerDialog(
                    this,
                    (view, year, month, dayOfMonth) -> {
                        editDate.set(year, month, dayOfMonth);
                        tvSelectedDate.setText(fullFormat.format(editDate.getTime()));
                    },
                    editDate.get(Calendar.YEAR),
                    editDate.get(Calendar.MONTH),
                    editDate.get(Calendar.DAY_OF_MONTH));
            // Days before today cannot be picked, while the picker still opens on the session's
            // own date.
            picker.getDatePicker().setMinDate(today.getTimeInMillis());
            picker.show();
        });

        // Writes only date, slot and label with update, leaving the exercise fields and createdAt
        // as they were, then reschedules the reminder under the same document id.
        btnSaveChanges.setOnClickListener(v -> {
            CollectionReference ref = sessionsRef();
            // Returns without a message when signed out or when the session has no document id.
            if (ref == null || session.firestoreId == null) { return; }
            SimpleDateFormat labelFormat = new SimpleDateFormat("EEE, MMM d", Locale.ENGLISH);
            String newLabel = labelFormat.format(editDate.getTime()) + " · " + editTime[0];
            Map<String, Object> updates = new HashMap<>();
            updates.put("year", editDate.get(Calendar.YEAR));
            updates.put("month", editDate.get(Calendar.MONTH));
            updates.put("day", editDate.get(Calendar.DAY_OF_MONTH));
            updates.put("time", editTime[0]);
            updates.put("label", newLabel);
            ref.document(session.firestoreId).update(updates)
                    .addOnSuccessListener(unused -> {
                        ReminderScheduler.schedule(ScheduleActivity.this, session.firestoreId,
                                session.exerciseName, editDate.get(Calendar.YEAR), editDate.get(Calendar.MONTH),
                                editDate.get(Calendar.DAY_OF_MONTH), editTime[0]);
                        Toast.makeText(this, "Perubahan disimpan", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        loadScheduleSessionsFromFirestore();
                    })
                    .addOnFailureListener(e -> Toast.makeText(this, "Gagal simpan: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        });

        // Deletion goes through a confirmation, and the edit dialog is passed along so it can be
        // closed after a successful delete.
        btnDelete.setOnClickListener(v -> confirmDeleteSession(session, dialog));
        btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        setDialogWidth(dialog);
    }

    private void confirmDeleteSession(ScheduleSession session, Dialog editDialog) {
        new android.app.AlertDialog.Builder(this)
                .setTitle("Padam Exercise?")
                .setMessage("Anda pasti nak padam sesi \"" + session.exerciseName + "\" ni? Tindakan ini tidak boleh diundur.")
                .setPositiveButton("PADAM", (d, which) -> deleteSession(session, editDialog))
                .setNegativeButton("BATAL", null)
                .show();
    }

    /**
     * Deletes the document, cancels its reminder by the same id, closes the edit dialog if one was
     * given and reloads; on failure the dialog stays open.
     */
    private void deleteSession(ScheduleSession session, Dialog editDialog) {
        CollectionReference ref = sessionsRef();
        if (ref == null || session.firestoreId == null) return;
        ref.document(session.firestoreId).delete()
                .addOnSuccessListener(unused -> {
                    ReminderScheduler.cancel(ScheduleActivity.this, session.firestoreId);
                    Toast.makeText(this, "Sesi dipadam", Toast.LENGTH_SHORT).show();
                    if (editDialog != null) editDialog.dismiss();
                    loadScheduleSessionsFromFirestore();
                })
                .addOnFailureListener(e -> Toast.makeText(this, "Gagal padam: " + e.getMessage(), Toast.LENGTH_SHORT).show());
    }

    /**
     * Expert gives 20, Intermediate 15, anything else including null 10, matched case-sensitively.
     */
    private int pointsForLevel(String level) {
        if ("Expert".equals(level)) return 20;
        if ("Intermediate".equals(level)) return 15;
        return 10;
    }

    /**
     * Completion is a chain: points transaction, then a history record, then a Progress entry and
     * the schedule delete side by side; each stage starts only after the one before it succeeds.
     */
    private void completeSession(ScheduleSession session) {
        CollectionReference historyRef = historyRef();
        CollectionReference schedRef = sessionsRef();
        if (historyRef == null || schedRef == null || session.firestoreId == null || mAuth.getCurrentUser() == null) {
            return;
        }

        // Computed before the asynchronous work, so on-time is judged at the moment of the tap.
        boolean wasOnTime = isCompletedOnTime(session);
        int pointsToAdd = pointsForLevel(session.exerciseLevel);

        // Baca points semasa, tambah, dan tulis balik dalam satu transaction (atomic),
        // dihadkan pada MAX_POINTS.
        Task<Long> task = db.runTransaction(transaction -> {
            // Inside a Firestore transaction reads must come before writes, and the function may
            // be rerun on contention, so it recomputes from the value it reads each time.
            Long currentPoints = transaction
                    .get(db.collection("users").document(mAuth.getCurrentUser().getUid()))
                    .getLong("points");
            // A user document without points counts as 0.
            long current = currentPoints != null ? currentPoints : 0L;
            // With 140 stored and 15 to add, min(150, 155) = 150, so 10 is returned as the amount
            // credited; at the cap the result is 0.
            long updated = Math.min(MAX_POINTS, current + pointsToAdd);
            Map<String, Object> pointUpdate = new HashMap<>();
            pointUpdate.put("points", updated);
            // Merge keeps the user's other fields and creates the document if it does not exist.
            transaction.set(db.collection("users").document(mAuth.getCurrentUser().getUid()), pointUpdate, SetOptions.merge());
            return updated - current; // actual points added (cap-aware)
        });

        task.addOnSuccessListener(actualPointsAdded -> {
            Map<String, Object> historyData = new HashMap<>();
            historyData.put("exerciseName", session.exerciseName);
            historyData.put("exerciseId", session.exerciseId);
            historyData.put("scheduledDate", session.label);
            historyData.put("scheduledSlot", session.time);
            historyData.put("completedAt", System.currentTimeMillis());
            historyData.put("wasOnTime", wasOnTime);
            // The credited amount is stored rather than the level's nominal points, so a capped
            // completion records 0.
            historyData.put("pointsEarned", actualPointsAdded);

            historyRef.add(historyData)
                    .addOnSuccessListener(unused -> {
                        Map<String, Object> progressData = new HashMap<>();
                        progressData.put("userId", mAuth.getCurrentUser().getUid());
                        progressData.put("exerciseId", session.exerciseId);
                        progressData.put("exerciseTitle", session.exerciseName);
                        progressData.put("durationMin", session.durationMin);
                        progressData.put("kcal", session.kcal);
                        progressData.put("completedAt", FieldValue.serverTimestamp());

                        // Its failure is only logged and does not hold back the delete below.
                        db.collection("Progress").add(progressData)
                                .addOnFailureListener(e -> android.util.Log.e(
                                        "ScheduleActivity", "Gagal tulis ke Progress collection - Progresspage tak akan nampak entry ni", e));

                        // The schedule document is removed only after the history record was
                        // saved, so a failed history write leaves the session in the list.
                        schedRef.document(session.firestoreId).delete()
                                .addOnSuccessListener(unused2 -> {
                                    ReminderScheduler.cancel(ScheduleActivity.this, session.firestoreId);
                                    String msg;
                                    // Zero credited means points were already at MAX_POINTS, so
                                    // the message says so instead of showing +0.
                                    if (actualPointsAdded > 0) {
                                        msg = "Selesai! +" + actualPointsAdded + " point";
                                    } else {
                                        msg = "Selesai! (point dah maksimum - tebus dulu di Homepage)";
                                    }
                                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                                    loadScheduleSessionsFromFirestore();
                                });
                    })
                    .addOnFailureListener(e -> Toast.makeText(this, "Gagal rekod: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        }).addOnFailureListener(e -> Toast.makeText(this,
                "Gagal kira point: " + e.getMessage(), Toast.LENGTH_SHORT).show());
    }

    /**
     * On time means the same calendar date as scheduled and the current hour inside the slot's
     * window; an unknown slot is never on time. An Evening session completed on its day at 21:30
     * has hour 21, inside [18, 22).
     */
    private boolean isCompletedOnTime(ScheduleSession session) {
        Calendar now = Calendar.getInstance();
        boolean sameDate = now.get(Calendar.YEAR) == session.year
                && now.get(Calendar.MONTH) == session.month
                && now.get(Calendar.DAY_OF_MONTH) == session.day;
        if (!sameDate) return false;
        int hour = now.get(Calendar.HOUR_OF_DAY);
        if (TIME_MORNING.equals(session.time)) return hour >= MORNING_START && hour < MORNING_END;
        if (TIME_AFTERNOON.equals(session.time)) return hour >= AFTERNOON_START && hour < AFTERNOON_END;
        if (TIME_EVENING.equals(session.time)) return hour >= EVENING_START && hour < EVENING_END;
        return false;
    }

    /**
     * Sets the width to 90% of the screen, 972 px on a 1080 px display, with height wrapping
     * content; both dialogs call it right after show.
     */
    private void setDialogWidth(Dialog dialog) {
        if (dialog.getWindow() == null) return;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int width = (int) (screenWidth * 0.90);
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The dialog opens at once and is filled when the history read returns, so it shows no rows
     * until then.
     */
    private void showHistoryDialog() {
        CollectionReference ref = historyRef();
        if (ref == null) return;

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_history);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout listContainer = dialog.findViewById(R.id.historyListContainer);
        TextView tvEmpty = dialog.findViewById(R.id.tvHistoryEmpty);
        ImageView btnClose = dialog.findViewById(R.id.btnCloseHistoryDialog);

        btnClose.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        setDialogWidth(dialog);

        ref.get()
                .addOnSuccessListener(querySnapshot -> {
                    listContainer.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(this);

                    List<QueryDocumentSnapshot> docs = new ArrayList<>();
                    for (QueryDocumentSnapshot doc : querySnapshot) docs.add(doc);
                    // Susun ikut completedAt, yang terbaru dahulu
                    Collections.sort(docs, (a, b) -> {
                        // Newest first because b is compared to a; entries without completedAt
                        // count as 0 and sink to the end.
                        Long ta = a.getLong("completedAt");
                        Long tb = b.getLong("completedAt");
                        long va = ta != null ? ta : 0L;
                        long vb = tb != null ? tb : 0L;
                        return Long.compare(vb, va);
                    });

                    // The empty-state text shows only when there are no history documents.
                    tvEmpty.setVisibility(docs.isEmpty() ? View.VISIBLE : View.GONE);

                    for (DocumentSnapshot doc : docs) {
                        View row = inflater.inflate(R.layout.item_history_row, listContainer, false);
                        TextView tvName = row.findViewById(R.id.tvHistoryExerciseName);
                        TextView tvDate = row.findViewById(R.id.tvHistorySessionDate);
                        ImageView statusGlyph = row.findViewById(R.id.ivHistoryStatusGlyph);

                        tvName.setText(doc.getString("exerciseName"));
                        String slot = doc.getString("scheduledSlot");
                        String date = doc.getString("scheduledDate");
                        // A missing slot or date prints as blank on its side of the separator.
                        tvDate.setText((slot != null ? slot : "") + " · " + (date != null ? date : ""));

                        Boolean onTime = doc.getBoolean("wasOnTime");
                        // A null or false wasOnTime both show the alert glyph; only a stored true
                        // shows the check.
                        boolean isOnTime = onTime != null && onTime;
                        if (isOnTime) {
                            statusGlyph.setImageResource(R.drawable.ic_check_circle);
                            statusGlyph.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.green_check)));
                        } else {
                            statusGlyph.setImageResource(R.drawable.ic_alert_triangle);
                            statusGlyph.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.red_obese)));
                        }

                        listContainer.addView(row);
                    }
                })
                .addOnFailureListener(e -> Toast.makeText(this, "Gagal muat history: " + e.getMessage(), Toast.LENGTH_SHORT).show());
    }

    /**
     * In-memory form of one scheduleSessions document, filled in
     * loadScheduleSessionsFromFirestore; month is zero-based as in Calendar, and firestoreId is
     * the document id used for editing, deleting, completing and reminders.
     */
    private static class ScheduleSession {
        String firestoreId;
        String exerciseId;
        String exerciseName;
        String exerciseLevel;
        int durationMin;
        int kcal;
        int year;
        int month;
        int day;
        String time;
        String label;
    }
}
