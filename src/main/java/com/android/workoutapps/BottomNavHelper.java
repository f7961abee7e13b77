package com.android.workoutapps;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Shared bottom navigation bar helper.
 *
 * Handles active/inactive icon tints and label styling
 * so every activity gets the same look without duplicating code.
 */
public class BottomNavHelper {

    /**
     * Set up tab colours for the bottom navigation bar.
     * Call this after the layout containing the nav bar has been set.
     *
     * @param activity    Current activity (used for findViewById and colours)
     * @param activeNavId The nav tab ID that corresponds to THIS activity
     */
    public static void setup(Activity activity, int activeNavId) {
        int[] navIds = {R.id.navHome, R.id.navWorkout, R.id.navSchedule, R.id.navProfile};
        int activeColor = ContextCompat.getColor(activity, R.color.lime);
        int inactiveColor = ContextCompat.getColor(activity, R.color.text_secondary);

        for (int navId : navIds) {
            View nav = activity.findViewById(navId);
            // Tabs missing from the current layout, or not laid out as containers, are skipped. A
            // layout without some tab still works.
            if (!(nav instanceof ViewGroup)) continue;
            ViewGroup navContainer = (ViewGroup) nav;
            boolean isActive = navId == activeNavId;
            int tint = isActive ? activeColor : inactiveColor;

            // Only direct children are styled. The icon is tinted, and the text is recoloured and
            // made bold when active. Views nested deeper keep their own look.
            for (int i = 0; i < navContainer.getChildCount(); i++) {
                View child = navContainer.getChildAt(i);
                if (child instanceof ImageView) {
                    ((ImageView) child).setImageTintList(ColorStateList.valueOf(tint));
                } else if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    tv.setTextColor(tint);
                    // A null typeface lets the platform pick the default family at the requested
                    // weight.
                    tv.setTypeface(null, isActive ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
                }
            }
        }
    }
}
