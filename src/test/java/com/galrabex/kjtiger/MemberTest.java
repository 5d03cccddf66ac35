/*
 * Tests the member side of the app: QR check-in through the scanner result, the home screen,
 * badges, the bottom menu and the back-press exit. Each test seeds Firestore with addWorkout or
 * setMember, signs in with login, then drives the activity through menu clicks and scanner
 * results. It checks toasts, destinations, views and the stored documents read back through
 * stored. scan plays the whole scanner round trip: it opens the scan screen, answers the request
 * it started, runs an optional hook, and only then calls idle before the test asserts.
 */
package com.galrabex.kjtiger;

import static com.galrabex.kjtiger.Start.INSTRUCTOR_EMAIL;
import static com.galrabex.kjtiger.Start.INSTRUCTOR_PASSWORD;
import static com.galrabex.kjtiger.Start.MEMBER_EMAIL;
import static com.galrabex.kjtiger.Start.MEMBER_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrabex.kjtiger.model.Participant;
import com.galrabex.kjtiger.model.Workout;
import com.galrabex.kjtiger.ui.dialog.NewBadgeDialog;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MemberTest extends AppTest {

    /**
     * Always writes document w1, owned by the instructor, starting one hour (3600_000 ms) from now
     * and worth 10 points, with the given participants already listed. A later call overwrites the
     * whole document, participants included.
     */
    private static void addWorkout(Participant... participants) {
        Workout workout = new Workout(INSTRUCTOR_EMAIL, new Date(System.currentTimeMillis() + 3600_000L), "Сила",
                "Мария Иванова", "Кросфит", "Зала 1", 10, "w1");
        workout.getParticipants().addAll(List.of(participants));
        FirebaseFirestore.getInstance().collection("workouts").document("w1").set(workout.getData());
    }

    /**
     * Read-modify-write of the member's user document: the stored map is fetched, one key is
     * changed, and the whole map is written back so the other fields survive. Tests call it before
     * login, or log out and in again afterwards, so the screens read the new value.
     */
    private static void setMember(String key, Object value) {
        Map<String, Object> member = stored("users/" + MEMBER_EMAIL);
        member.put(key, value);
        FirebaseFirestore.getInstance().collection("users").document(MEMBER_EMAIL).set(member);
    }

    private void scan(String contents) {
        scan(contents, () -> {});
    }

    /** The scanner is a device app: hands back what it read, or null when cancelled; meanwhile runs before the app hears back from Firestore. */
    private void scan(String contents, Runnable meanwhile) {
        // For a member the scan menu opens scanQrFragment, which must start the scanner for a
        // result.
        clickMenu(R.id.bScan);
        assertEquals(R.id.scanQrFragment, destination());
        // Takes the intent the fragment started; the request code check ties it to ZXing's
        // IntentIntegrator, whose result handling the app relies on.
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        // A null contents models a cancel: RESULT_CANCELED with no data. Otherwise the text goes
        // in the SCAN_RESULT extra with RESULT_OK.
        Intent result = contents == null ? null : new Intent().putExtra("SCAN_RESULT", contents);
        shadowOf(activity).receiveResult(scanner.intent, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        meanwhile.run();
        idle();
    }

    /**
     * Looks tvPoints up in the activity's whole view tree, where the toolbar lives.
     */
    private String toolbarPoints() {
        return ((TextView) activity.findViewById(R.id.tvPoints)).getText().toString();
    }

    @Test
    public void checkInAddsParticipantPointsWorkoutAndFirstBadge() {
        addWorkout();
        login(MEMBER_EMAIL, MEMBER_PASSWORD);
        // The hook writes w1 again with another participant after the result arrives. The expected
        // list keeps that participant first and the member second, so the check-in must append to
        // the list as stored, not to a copy read earlier.
        scan("w1", () -> addWorkout(new Participant("Петър Колев", "")));

        assertEquals(R.id.homeFragment, destination());
        assertEquals("Успешно отбелязване в тренировка", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("{\"name\":\"Петър Колев\",\"photo\":\"\"}", "{\"name\":\"Иван Петров\",\"photo\":\"\"}"),
                stored("workouts/w1").get("participants"));
        Map<String, Object> member = stored("users/" + MEMBER_EMAIL);
        // The member gains exactly the workout's 10 points and the first-workout badge.
        assertEquals(10L, member.get("points"));
        assertEquals(List.of("FIRST_WORKOUT"), member.get("badges"));
        assertEquals("10", toolbarPoints());
        assertEquals("10", text(R.id.tvPoints));
        // The NewBadgeDialog is looked up only after a second of simulated time has passed.
        passTime(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment_picker") instanceof NewBadgeDialog);

        // A second scan of the same workout is refused and the points stay at 10, so nothing is
        // awarded twice.
        scan("w1");
        assertEquals("Вече сте записани за тази тренировка.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.homeFragment, destination());
        assertEquals(10L, stored("users/" + MEMBER_EMAIL).get("points"));
    }

    @Test
    public void checkInIsRememberedAfterNewLoginAndCancelledOrUnknownScanReturns() {
        addWorkout();
        login(MEMBER_EMAIL, MEMBER_PASSWORD);
        clickMenu(R.id.bBadges);
        // The scan starts from the badges screen; cancelling must return there with the bottom
        // menu shown.
        scan(null);
        assertEquals(R.id.badgesFragment, destination());
        assertEquals(View.VISIBLE, activity.getBottomNavigation().getVisibility());

        // Two codes that name no stored workout: an unknown id, and one holding a slash. Each must
        // give the error toast, return to badges and award no points.
        for (String unknown : new String[]{"w2", "w1/x"}) {
            // Clearing old toasts makes the assertion read this scan's toast, not an earlier one.
            ShadowToast.reset();
            scan(unknown);
            assertEquals("Грешка при отбелязване в тренировка", ShadowToast.getTextOfLatestToast());
            assertEquals(R.id.badgesFragment, destination());
            assertEquals(View.VISIBLE, activity.getBottomNavigation().getVisibility());
            assertEquals(0L, stored("users/" + MEMBER_EMAIL).get("points"));
        }

        // Check in, log out through the profile, log in again: the repeat scan is still refused,
        // so the check-in is kept in stored data, not only in the session.
        scan("w1");
        clickMenu(R.id.bProfile);
        click(R.id.tvExit);
        login(MEMBER_EMAIL, MEMBER_PASSWORD);
        scan("w1");
        assertEquals("Вече сте записани за тази тренировка.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeShowsMemberAndOpensProfileWorkoutsAndBadges() throws Exception {
        setMember("points", 25L);
        setMember("photo_url", "profile_pictures/ivan.png");
        putPicture("profile_pictures/ivan.png");
        login(MEMBER_EMAIL, MEMBER_PASSWORD);

        assertEquals("Иван Петров", text(R.id.tvName));
        assertEquals("25", text(R.id.tvPoints));
        ImageView picture = view(R.id.ivProfilePic);
        waitForPicture(picture);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);

        TextView points = view(R.id.tvPoints);
        click(R.id.rlPoints);
        assertEquals(R.id.workoutsFragment, destination());
        // The points view was captured on the home screen before leaving it. Raising the user's
        // points to 30 and waiting 2 s must leave it at "25".
        activity.getAppUser().setPoints(30);
        passTime(2000);
        assertEquals("25", points.getText().toString());
        clickMenu(R.id.bHome);
        click(R.id.rlPrize);
        assertEquals(R.id.badgesFragment, destination());
        clickMenu(R.id.bHome);
        click(R.id.ivProfilePic);
        assertEquals(R.id.viewUserFragment, destination());
    }

    @Test
    public void badgesShowFirstWorkoutBadgeOrEmptyState() {
        login(MEMBER_EMAIL, MEMBER_PASSWORD);
        clickMenu(R.id.bBadges);
        assertEquals(View.VISIBLE, view(R.id.rlNoBadge).getVisibility());
        assertEquals(View.GONE, view(R.id.bvFirstWorkout).getVisibility());

        setMember("badges", List.of("FIRST_WORKOUT"));
        clickMenu(R.id.bProfile);
        click(R.id.tvExit);
        login(MEMBER_EMAIL, MEMBER_PASSWORD);
        clickMenu(R.id.bBadges);
        View badge = view(R.id.bvFirstWorkout);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("Първа тренировка", ((TextView) badge.findViewById(R.id.tvLabel)).getText().toString());
        assertNotNull(((ImageView) badge.findViewById(R.id.ivIcon)).getDrawable());
    }

    private int labelColor(int menuButton) {
        return ((TextView) activity.findViewById(menuButton).findViewById(R.id.tvLabel)).getCurrentTextColor();
    }

    @Test
    public void bottomMenuSelectsScreenAndTitle() {
        int blue = activity.getResources().getColor(R.color.text_blue);
        int grey = activity.getResources().getColor(R.color.text_grey);
        // Points at a picture path with no stored file, so the menu is exercised while the profile
        // picture cannot load.
        setMember("photo_url", "profile_pictures/gone.png");
        login(MEMBER_EMAIL, MEMBER_PASSWORD);

        // Each pair is a menu button and the destination it must open. The order ends on home.
        int[][] screens = {{R.id.bWorkouts, R.id.workoutsFragment}, {R.id.bBadges, R.id.badgesFragment},
                {R.id.bProfile, R.id.viewUserFragment}, {R.id.bHome, R.id.homeFragment}};
        // null means the title is not checked on home.
        String[] titles = {"Тренировки", "Значки", "Профил", null};
        for (int i = 0; i < screens.length; i++) {
            clickMenu(screens[i][0]);
            assertEquals(screens[i][1], destination());
            // Comparing rows by reference is sound because other and screens[i] come from the same
            // array. Only the chosen button's label is blue.
            for (int[] other : screens) assertEquals(other == screens[i] ? blue : grey, labelColor(other[0]));
            if (titles[i] != null) assertEquals(titles[i], ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
            // For a member the toolbar points show only on workouts; for example, i = 0 expects
            // VISIBLE and i = 1..3 expect GONE.
            int points = screens[i][1] == R.id.workoutsFragment ? View.VISIBLE : View.GONE;
            assertEquals(points, activity.findViewById(R.id.tvPoints).getVisibility());
        }
    }

    @Test
    public void instructorHasNoToolbarPointsOnWorkouts() {
        // An instructor's login lands on the workouts list, as WorkoutTest reads its rows right
        // after login, and the points must stay hidden there.
        login(INSTRUCTOR_EMAIL, INSTRUCTOR_PASSWORD);
        assertEquals(View.GONE, activity.findViewById(R.id.tvPoints).getVisibility());
    }

    @Test
    public void secondBackPressWithinTwoSecondsCloses() {
        activity.onBackPressed();
        assertEquals("Натиснете отново за изход от приложението.", ShadowToast.getTextOfLatestToast());
        // After 2000 ms the first press no longer counts, so the next press only starts a new
        // window. The immediate press after it finishes the activity.
        passTime(2000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
