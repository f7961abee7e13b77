/*
 * Immutable value object for one workout entry: id, title, level, goal and category tags, duration
 * in minutes and calories, all set once in the constructor and read through getters. Its level
 * constants hold the same strings as UserCategoryActivity's, and WorkoutDetailActivity's level
 * badge compares against them.
 */
package com.android.workoutapps;

/**
 * Model item workout.
 */
public class WorkoutItem {

    public static final String LEVEL_BEGINNER     = "Beginner";
    public static final String LEVEL_INTERMEDIATE = "Intermediate";
    public static final String LEVEL_EXPERT       = "Expert";

    public static final String CATEGORY_STRENGTH    = "Strength";
    public static final String CATEGORY_CARDIO      = "Cardio";
    public static final String CATEGORY_FLEXIBILITY = "Flexibility";

    private final String id;
    private final String title;
    private final String level;
    private final String goalTag;
    private final String categoryTag;
    /**
     * Plain ints with no range check; any value given, including a negative one, is stored as is.
     */
    private final int    durationMinutes;
    private final int    kcal;

    public WorkoutItem(String id, String title, String level,
                       String goalTag, String categoryTag,
                       int durationMinutes, int kcal) {
        this.id              = id;
        this.title           = title;
        this.level           = level;
        this.goalTag         = goalTag;
        this.categoryTag     = categoryTag;
        this.durationMinutes = durationMinutes;
        this.kcal            = kcal;
    }

    public String getId()              { return id; }
    public String getTitle()           { return title; }
    public String getLevel()           { return level; }
    public String getGoalTag()         { return goalTag; }
    public String getCategoryTag()     { return categoryTag; }
    public int    getDurationMinutes() { return durationMinutes; }
    public int    getKcal()            { return kcal; }
}
