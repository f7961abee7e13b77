/*
 * Robolectric tests for ProfileActivity: showing the user's fields, editing the name, picking an
 * avatar, updating BMI, opening the goal screen, the unit setting, the reminders switch and
 * sign-out. profile builds the activity through resume and then idles, so the loaded fields are in
 * place before assertions. pickAvatar registers a generated PNG with the content resolver and
 * answers the picker that the avatar button starts with that URI. It then reads back the bitmap
 * put in the avatar view.
 */
package com.android.workoutapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** J13 the profile screen. */
public class ProfileTest extends ScreenTest {

    private static ActivityController<ProfileActivity> profile() {
        // The controller is returned so tests can pause and resume the page to make it reload.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        idle();
        return controller;
    }

    /** Picks an image of the given size through the photo picker that the avatar button opens. */
    private static Bitmap pickAvatar(ProfileActivity page, int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Only the image's size matters to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        // The width in the URI gives each picked image its own address.
        Uri uri = Uri.parse("content://media/picked/" + width);
        shadowOf(page.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        click(page, R.id.btnChangeAvatar);
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.ivAvatarPhoto)).getDrawable()).getBitmap();
    }

    private static void editName(ProfileActivity page, String name) {
        click(page, R.id.btnEditProfile);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theProfileShowsAndEditsTheUser() throws Exception {
        signUp("Aisyah");
        setUser(fields("bmi", 22.46, "bmiCategory", "Normal", "fitnessGoal", "Weight Loss"));
        ActivityController<ProfileActivity> controller = profile();
        ProfileActivity page = controller.get();
        assertEquals("AISYAH", text(page, R.id.tvUsername));
        assertEquals("A", text(page, R.id.tvAvatar));
        assertEquals("Weight Loss", text(page, R.id.tvCurrentGoal));
        // 22.46 is shown rounded to one decimal.
        assertEquals("22.5", text(page, R.id.tvBmiScore));
        assertEquals("Normal", text(page, R.id.tvBmiStatus));
        assertEquals(View.GONE, page.findViewById(R.id.ivCrownProfile).getVisibility());

        editName(page, "Siti");
        assertEquals("Siti", user().getString("username"));
        assertEquals("SITI", text(page, R.id.tvUsername));
        // A name of only spaces is refused with a toast, and the stored name is kept.
        editName(page, "  ");
        assertEquals("Username tidak boleh kosong", toast());
        assertEquals("Siti", user().getString("username"));

        Bitmap avatar = pickAvatar(page, 1200, 800);
        // A 1200 × 800 image comes back as 300 × 200, each side a quarter with the ratio kept. The
        // 200 × 150 image in the next test is left at its size.
        assertEquals(300, avatar.getWidth());
        assertEquals(200, avatar.getHeight());
        assertFalse(user().getString("avatarImage").isEmpty());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tvAvatar).getVisibility());
        // A freshly built page also shows the photo, so it is read back from the stored string.
        assertEquals(View.VISIBLE, profile().get().findViewById(R.id.ivAvatarPhoto).getVisibility());

        click(page, R.id.btnUpdateBmi);
        BmiActivity bmi = next(page, BmiActivity.class);
        ((EditText) bmi.findViewById(R.id.etWeight)).setText("80");
        ((EditText) bmi.findViewById(R.id.etHeight)).setText("175");
        click(bmi, R.id.btnContinue);
        assertTrue(bmi.isFinishing());
        // Pausing and resuming makes the page reload, so 80 / 1.75² ≈ 26.1 Overweight appears.
        controller.pause().resume();
        idle();
        assertEquals("26.1", text(page, R.id.tvBmiScore));
        assertEquals("Overweight", text(page, R.id.tvBmiStatus));

        click(page, R.id.tvChangeGoal);
        next(page, GoalActivity.class);

        click(page, R.id.btnAppSettings);
        // Item 1 of the settings list sets isMetricUnits to false.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(Boolean.FALSE, user().getBoolean("isMetricUnits"));

        click(page, R.id.switchReminder);
        assertEquals(Boolean.FALSE, user().getBoolean("remindersEnabled"));

        click(page, R.id.btnSignOut);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent signOut = shadowOf(page).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), signOut.getComponent().getClassName());
        // The sign-out intent clears the task, so back cannot return to the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, signOut.getFlags());
        assertTrue(page.isFinishing());
    }

    @Test
    public void smallAndUndecodableAvatarsAndThePremiumCrown() throws Exception {
        signUp("Ali");
        // An avatar string that does not decode leaves the letter avatar showing and the photo
        // hidden. An isPremium stored as the string yes still shows the crown.
        setUser(fields("avatarImage", "%%% not base64 %%%", "isPremium", "yes"));
        ProfileActivity page = profile().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvAvatar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ivAvatarPhoto).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivCrownProfile).getVisibility());

        Bitmap small = pickAvatar(page, 200, 150);
        assertEquals(200, small.getWidth());
        assertEquals(150, small.getHeight());
    }

    @Test
    public void theRemindersSwitchSavesOnlyTheUsersOwnToggle() {
        signUp("Ali");
        setUser(fields("remindersEnabled", false));
        ActivityController<ProfileActivity> controller = profile();
        controller.pause().resume();
        idle();
        SwitchCompat reminders = controller.get().findViewById(R.id.switchReminder);
        assertFalse(reminders.isChecked());
        // With updatedAt still absent, setting the switch from the stored value on load did not
        // trigger a save.
        assertNull("loading the page wrote nothing", user().get("updatedAt"));

        reminders.performClick();
        idle();
        assertEquals(Boolean.TRUE, user().getBoolean("remindersEnabled"));
        assertEquals("Peringatan dihidupkan", toast());
    }
}
