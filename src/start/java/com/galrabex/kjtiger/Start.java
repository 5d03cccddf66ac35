/*
 * The run creates two accounts, launches the app and then reads what the first screen shows.
 * addAccounts runs before launch, and AppTest repeats that order for every test, reusing both
 * methods and the account constants. Listeners of Firebase tasks run on the main looper, so launch
 * idles that looper before returning, which lets pending work finish before the screen is read.
 */
package com.galrabex.kjtiger;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrabex.kjtiger.model.User;
import com.galrabex.kjtiger.ui.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Starts the app under Robolectric, its host here: launches MainActivity, creates the manifest's
 * content providers, puts a member and an instructor into the Firebase stand-ins, prints the texts
 * of the login screen and writes its screenshot to target/login.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Shared with the tests, which log in with these values.
     */
    public static final String MEMBER_EMAIL = "ivan@example.com";
    public static final String MEMBER_PASSWORD = "parola1";
    public static final String INSTRUCTOR_EMAIL = "maria@example.com";
    public static final String INSTRUCTOR_PASSWORD = "parola2";

    /** A member and an instructor, put in through the calls that the app makes. */
    public static void addAccounts() {
        addAccount(MEMBER_EMAIL, MEMBER_PASSWORD, "Иван Петров", false);
        addAccount(INSTRUCTOR_EMAIL, INSTRUCTOR_PASSWORD, "Мария Иванова", true);
    }

    /**
     * Neither returned task is awaited. The document carries the same keys that a registration
     * writes.
     */
    private static void addAccount(String email, String password, String name, boolean instructor) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        Map<String, Object> data = new User(email, name).getData();
        // User has no setter for instructor, and its two-argument constructor leaves it false, so
        // the flag is set on the map instead.
        data.put("instructor", instructor);
        FirebaseFirestore.getInstance().collection("users").document(email).set(data);
    }

    /** The host's part: the activity, and the providers that the manifest declares. */
    public static ActivityController<MainActivity> launch() {
        // setup drives the activity through its lifecycle until it is visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Asking the resolver for a client makes Robolectric create the provider registered under
        // this authority. The client is closed at once.
        controller.get().getContentResolver().acquireContentProviderClient("com.galrabex.kjtiger.com.squareup.picasso").close();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        addAccounts();
        MainActivity activity = launch().get();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);

        // The decor view is measured and laid out at a fixed 720 by 1280 so that it has a size to
        // draw at. With NATIVE graphics the canvas receives real pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/login.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and skips an invisible view together with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is tested first because it is also a TextView. A field prints its hint in
        // brackets, and a label prints its text only when that text is not empty.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
