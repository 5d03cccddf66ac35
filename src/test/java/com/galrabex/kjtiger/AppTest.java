/*
 * Base class for the UI tests. Before each test it clears the Firebase Auth and Firestore
 * singletons, adds Start's accounts and launches MainActivity. The helpers find views on the
 * current navigation screen, type into them, click them and then run the main looper, so that the
 * app's listeners have run before the next assertion. stored reads a Firestore document the same
 * way.
 */
package com.galrabex.kjtiger;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galrabex.kjtiger.ui.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

/**
 * Starts the app as Start does, on fresh Firebase stand-ins holding Start's member and instructor,
 * and drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // Clearing the static instance fields makes the next getInstance build a fresh, empty Auth
        // and Firestore, so accounts and documents from one test do not reach the next. Storage is
        // not reset here.
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseFirestore.class, "instance", null);
        Start.addAccounts();
        controller = Start.launch();
        activity = controller.get();
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward, running delayed tasks that fall due, such as
     * postDelayed navigation.
     */
    protected static void passTime(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Picasso decodes on its own threads, then hands the picture to the main thread in a batch. */
    protected static void waitForPicture(ImageView imageView) throws InterruptedException {
        // Each pass sleeps 20 ms of real time for the worker threads, then advances the looper by
        // 250 ms. At most 100 passes run, about 2 seconds of waiting, and the method returns
        // quietly if no bitmap arrived.
        for (int i = 0; i < 100 && !(imageView.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            passTime(250);
        }
    }

    /** Puts a picture into the Storage stand-in, as an upload would. */
    protected static void putPicture(String path) throws IOException {
        // The image path is relative to the working directory, so this needs the project root.
        FirebaseStorage.getInstance().getReference().child(path)
                .putBytes(Files.readAllBytes(Paths.get("src/main/res/drawable/bg_scan.png")));
    }

    protected Fragment screen() {
        // The NavHostFragment lives in the container, and its primary navigation fragment is the
        // screen shown now.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected int destination() {
        return activity.getNavController().getCurrentDestination().getId();
    }

    /** A view of the current screen. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The cast is unchecked, so asking for the wrong view type fails at the caller's
        // assignment.
        return (T) screen().requireView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void click(int id) {
        // Looks only inside the current screen. clickMenu is for views outside it, such as the
        // bottom menu.
        view(id).performClick();
        idle();
    }

    protected void clickMenu(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks a button of the dialog on show; the app's dialogs share one tag. */
    protected void clickInDialog(int id) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_picker");
        dialog.requireView().findViewById(id).performClick();
        idle();
    }

    protected void login(String email, String password) {
        // Uses the current screen's fields, so it works only while the login screen is shown.
        type(R.id.etEmail, email);
        type(R.id.etPassword, password);
        click(R.id.bLogin);
    }

    protected static Map<String, Object> stored(String path) {
        // Splits at the last slash: users/x gives collection users and document x.
        String collection = path.substring(0, path.lastIndexOf('/'));
        DocumentSnapshot[] result = new DocumentSnapshot[1];
        // The one-element array lets the listener hand the snapshot out of the lambda. idle runs
        // that listener before it is read, and getData is null for a missing document.
        FirebaseFirestore.getInstance().collection(collection).document(path.substring(collection.length() + 1)).get()
                .addOnSuccessListener(snapshot -> result[0] = snapshot);
        idle();
        return result[0].getData();
    }
}
