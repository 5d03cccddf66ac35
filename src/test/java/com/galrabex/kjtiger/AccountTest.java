/*
 * Tests the account screens through the app's own UI: login for each role, registration, password
 * reset, the profile, name and password changes, and the profile picture. Each test begins on the
 * login screen with Start's accounts and works through AppTest's typing and clicking helpers. It
 * then checks the navigation destination, the shown texts, the stored preferences or the Firestore
 * documents. Several tests run their steps in sequence on one screen, so a field typed earlier
 * keeps its value for later clicks.
 */
package com.galrabex.kjtiger;

import static com.galrabex.kjtiger.Start.INSTRUCTOR_EMAIL;
import static com.galrabex.kjtiger.Start.INSTRUCTOR_PASSWORD;
import static com.galrabex.kjtiger.Start.MEMBER_EMAIL;
import static com.galrabex.kjtiger.Start.MEMBER_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class AccountTest extends AppTest {

    /**
     * Reads the same file and key that SharedPrefs writes. The result is null when nothing was
     * stored or the key was removed.
     */
    private String storedCredentials() {
        return activity.getSharedPreferences("kjtiger_prefs", Context.MODE_PRIVATE).getString("KEY_USER_CREDENTIALS", null);
    }

    /**
     * The profile button sits in the activity's bottom menu, outside the current screen, so it is
     * clicked through clickMenu.
     */
    private void openProfile() {
        login(MEMBER_EMAIL, MEMBER_PASSWORD);
        clickMenu(R.id.bProfile);
    }

    /**
     * A member lands on home with the bottom menu shown and the scan label, and the stored JSON
     * holds the member's email.
     */
    @Test
    public void memberLogsInToHomeAndCredentialsAreStored() {
        login(MEMBER_EMAIL, MEMBER_PASSWORD);

        assertEquals(R.id.homeFragment, destination());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bHome).getVisibility());
        assertEquals("СКАНИРАЙ", ((TextView) activity.findViewById(R.id.tvScan)).getText().toString());
        assertTrue(storedCredentials().contains(MEMBER_EMAIL));
    }

    /**
     * Start stored this account with instructor true, so it opens on workouts, hides home and
     * badges, and relabels the action button.
     */
    @Test
    public void instructorLogsInToWorkoutsWithInstructorMenu() {
        login(INSTRUCTOR_EMAIL, INSTRUCTOR_PASSWORD);

        assertEquals(R.id.workoutsFragment, destination());
        assertEquals(View.GONE, activity.findViewById(R.id.bHome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bBadges).getVisibility());
        assertEquals("ДОБАВИ", ((TextView) activity.findViewById(R.id.tvScan)).getText().toString());
    }

    /**
     * An empty password is refused before any sign-in. A wrong one keeps the login screen and
     * stores no credentials.
     */
    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        login(MEMBER_EMAIL, "");
        assertEquals("Моля, въведете имейл и парола.", text(R.id.tvWrongPassOrEmail));

        login(MEMBER_EMAIL, "wrong");
        assertEquals("Грешен имейл или паролата.", text(R.id.tvWrongPassOrEmail));
        assertEquals(R.id.loginFragment, destination());
        assertNull(storedCredentials());
    }

    /**
     * After the success dialog the app is back on login. The new document holds the typed name,
     * and the same email and password then sign in to home.
     */
    @Test
    public void registerCreatesAnAccountThatLogsIn() {
        click(R.id.tvRegister);
        assertEquals(R.id.registerFragment, destination());

        type(R.id.etName, "Петя Колева");
        type(R.id.etEmail, "petya@example.com");
        type(R.id.etPassword, "tajna1");
        click(R.id.bRegister);

        clickInDialog(R.id.bOk);
        assertEquals(R.id.loginFragment, destination());
        assertEquals("Петя Колева", stored("users/petya@example.com").get("name"));

        login("petya@example.com", "tajna1");
        assertEquals(R.id.homeFragment, destination());
    }

    /**
     * Each step reuses the earlier fields. The name typed first stays for every click, and the
     * password stays once it is set.
     */
    @Test
    public void registerRefusesEmptyInvalidAndTakenEmails() {
        click(R.id.tvRegister);
        type(R.id.etName, "Петя Колева");
        click(R.id.bRegister);
        assertEquals("Моля, попълнете всички полета.", text(R.id.tvWrongPassOrEmail));

        type(R.id.etEmail, "petya");
        type(R.id.etPassword, "tajna1");
        click(R.id.bRegister);
        assertEquals("Невалиден имейл.", text(R.id.tvWrongPassOrEmail));

        type(R.id.etEmail, MEMBER_EMAIL);
        click(R.id.bRegister);
        // The taken email passes local checks and fails at Firebase Auth, which enables the button
        // again for the next try.
        assertEquals("Грешка при регистрация или вече регистриран имейл.", text(R.id.tvWrongPassOrEmail));
        assertTrue(view(R.id.bRegister).isEnabled());

        // The success dialog outlives a rotation and still closes.
        type(R.id.etEmail, "petya@example.com");
        click(R.id.bRegister);
        // Recreating replaces the activity, so the field is read again. The dialog comes back from
        // the fragment manager under its tag.
        controller.recreate();
        activity = controller.get();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_picker");
        assertEquals("Успешна регистрация", ((TextView) dialog.requireView().findViewById(R.id.tvTitle)).getText().toString());
        clickInDialog(R.id.bOk);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_picker"));
    }

    @Test
    public void forgotPasswordChecksTheEmailAndReturnsToLogin() {
        click(R.id.tvForgotPassword);
        click(R.id.bSend);
        assertEquals("Моля, въведете вашият имейл.", text(R.id.tvWrongPassOrEmail));

        type(R.id.etEmail, "ivan@");
        click(R.id.bSend);
        assertEquals("Невалиден имейл.", text(R.id.tvWrongPassOrEmail));

        type(R.id.etEmail, "nobody@example.com");
        click(R.id.bSend);
        assertEquals("Грешка при изпращане на имейл за ресет на парола или несъществуващ имейл.", text(R.id.tvWrongPassOrEmail));

        type(R.id.etEmail, MEMBER_EMAIL);
        click(R.id.bSend);
        assertEquals("Изпратихме ви мейл за ресет на парола.", ShadowToast.getTextOfLatestToast());
        // The return to login follows the toast only after a delay, so the looper clock is moved
        // forward 2 seconds.
        passTime(2000);
        assertEquals(R.id.loginFragment, destination());

        // The sign-in link on the reset screen also returns to login.
        click(R.id.tvForgotPassword);
        click(R.id.tvSignIn);
        assertEquals(R.id.loginFragment, destination());
    }

    @Test
    public void profileShowsTheUserAndLogOutClearsCredentials() {
        openProfile();
        assertEquals(R.id.viewUserFragment, destination());
        assertEquals("Иван Петров", text(R.id.tvName));
        assertEquals(MEMBER_EMAIL, text(R.id.tvEmail));

        click(R.id.tvExit);
        assertEquals(R.id.loginFragment, destination());
        assertNull(storedCredentials());
    }

    @Test
    public void editNameRefusesEmptyAndSavesNewName() {
        openProfile();
        click(R.id.bEdit);
        type(R.id.etName, "");
        click(R.id.bSave);
        assertEquals("Моля, въведете име.", text(R.id.tvWrongPassOrEmail));

        type(R.id.etName, "Иван Иванов");
        click(R.id.bSave);
        passTime(1500);
        assertEquals(R.id.viewUserFragment, destination());
        assertEquals("Иван Иванов", text(R.id.tvName));
        assertEquals("Иван Иванов", stored("users/" + MEMBER_EMAIL).get("name"));

        // Saving without changes and then pressing up while the delayed return is pending must
        // still leave the profile on top.
        click(R.id.bEdit);
        click(R.id.bSave);
        activity.onSupportNavigateUp();
        passTime(1500);
        assertEquals(R.id.viewUserFragment, destination());
    }

    @Test
    public void changePasswordChecksFieldsThenNewPasswordLogsIn() {
        openProfile();
        click(R.id.tvChangePass);
        click(R.id.bSave);
        assertEquals("Моля, попълнете всички полета.", text(R.id.tvWrongPassOrEmail));

        type(R.id.etOldPassword, MEMBER_PASSWORD);
        type(R.id.etNewPassword, "nova1");
        type(R.id.etConfirmPassword, "nova2");
        click(R.id.bSave);
        assertEquals("Грешка при потвърждение на парола.", text(R.id.tvWrongPassOrEmail));

        type(R.id.etNewPassword, MEMBER_PASSWORD);
        type(R.id.etConfirmPassword, MEMBER_PASSWORD);
        click(R.id.bSave);
        assertEquals("Старата и новата парола съвпадат.", text(R.id.tvWrongPassOrEmail));

        type(R.id.etOldPassword, "parola9");
        type(R.id.etNewPassword, "nova1");
        type(R.id.etConfirmPassword, "nova1");
        click(R.id.bSave);
        assertEquals("Грешка при промяна на парола", text(R.id.tvWrongPassOrEmail));
        assertTrue(view(R.id.bSave).isEnabled());

        type(R.id.etOldPassword, MEMBER_PASSWORD);
        click(R.id.bSave);
        assertEquals(R.id.viewUserFragment, destination());

        // After the change the old password stays on login, while the new one signs in to home.
        click(R.id.tvExit);
        login(MEMBER_EMAIL, MEMBER_PASSWORD);
        assertEquals(R.id.loginFragment, destination());
        login(MEMBER_EMAIL, "nova1");
        assertEquals(R.id.homeFragment, destination());
    }

    @Test
    public void profilePictureFromTheCameraIsUploadedAndShown() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openProfile();
        click(R.id.bEdit);
        click(R.id.ivSelectPic);
        assertEquals(R.id.takeProfilePictureFragment, destination());

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        idle();

        assertEquals(R.id.userProfileFragment, destination());
        Map<String, Object> user = stored("users/" + MEMBER_EMAIL);
        String photoUrl = (String) user.get("photo_url");
        // The stored path begins with the folder and the email, and the upload is found as a file
        // under the directory named by the firebase.storage.dir property.
        assertTrue(photoUrl.startsWith("profile_pictures/" + MEMBER_EMAIL));
        assertTrue(new File(System.getProperty("firebase.storage.dir"), photoUrl).isFile());

        ImageView shown = view(R.id.ivProfilePic);
        // The profile loads the picture on other threads, so the test waits until the view holds a
        // bitmap.
        waitForPicture(shown);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void cancelledPictureChangesNothing() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openProfile();
        click(R.id.bEdit);
        click(R.id.ivSelectPic);

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals(R.id.userProfileFragment, destination());
        assertEquals("", stored("users/" + MEMBER_EMAIL).get("photo_url"));
    }
}
