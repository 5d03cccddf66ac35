/*
 * Tests the workout list, the details and participants screens, and the instructor's add, edit and
 * delete forms, for both a member and an instructor. Tests seed Firestore through addWorkout or
 * addWorkouts at times relative to now built by at, sign in, then read list rows through rows.
 * rows lays the RecyclerView out at a fixed size so its children exist and are bound. Results are
 * compared with stored documents read through stored and storedWorkouts. pick drives the date and
 * time dialogs the form opens. Some tests keep view references across navigation to check that
 * screens no longer shown stop following Firestore changes.
 */
package com.galrabex.kjtiger;

import static com.galrabex.kjtiger.Start.INSTRUCTOR_EMAIL;
import static com.galrabex.kjtiger.Start.INSTRUCTOR_PASSWORD;
import static com.galrabex.kjtiger.Start.MEMBER_EMAIL;
import static com.galrabex.kjtiger.Start.MEMBER_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galrabex.kjtiger.model.Participant;
import com.galrabex.kjtiger.model.UserWorkout;
import com.galrabex.kjtiger.model.Workout;
import com.galrabex.kjtiger.util.DateUtils;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WorkoutTest extends AppTest {

    /**
     * Today shifted by days, at hour:00:00.000 local time; for example at(1, 18) is tomorrow 18:00
     * and at(-1, 10) is yesterday 10:00. Calendar.add rolls into the next or previous month or
     * year. Zeroed minutes, seconds and milliseconds let a stored date equal a fresh at() call.
     */
    private static Date at(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The description is "Описание " plus the name, and the instructor name and place are fixed.
     * The Workout is returned so callers can add participants and write it again.
     */
    private static Workout addWorkout(String id, String instructor, String name, Date start, int points) {
        Workout workout = new Workout(instructor, start, "Описание " + name, "Мария Иванова", name, "Зала 1", points, id);
        FirebaseFirestore.getInstance().collection("workouts").document(id).set(workout.getData());
        return workout;
    }

    /** Two tomorrow and one yesterday by the instructor, one in two days by another; the member is in w2 and w3. */
    private static void addWorkouts() {
        addWorkout("w1", INSTRUCTOR_EMAIL, "Йога", at(1, 10), 10);
        Workout w2 = addWorkout("w2", INSTRUCTOR_EMAIL, "Пилатес", at(1, 18), 5);
        Workout w3 = addWorkout("w3", INSTRUCTOR_EMAIL, "Кардио", at(-1, 10), 7);
        // The only workout by another instructor; it must show for the member but never for this
        // instructor.
        addWorkout("w4", "georgi@example.com", "Бокс", at(2, 10), 8);
        // w2 and w3 are written twice: the workout again with the member as participant, and a
        // UserWorkout under the member's own workouts subcollection with a random id. The check-in
        // is thus recorded on both sides.
        for (Workout workout : new Workout[]{w2, w3}) {
            workout.getParticipants().add(new Participant("Иван Петров", ""));
            FirebaseFirestore.getInstance().collection("workouts").document(workout.getId()).set(workout.getData());
            FirebaseFirestore.getInstance().collection("users").document(MEMBER_EMAIL).collection("workouts").document()
                    .set(new UserWorkout(workout.getId(), workout.getInstructorName(), workout.getDateTime(), workout.getName(), workout.getPoints()));
        }
    }

    private List<View> rows() {
        return rows(R.id.rvWorkouts);
    }

    /**
     * A height of 4000 holds every row of the small seeded lists, so scrolling to the end leaves
     * them all on show.
     */
    private List<View> rows(int listId) {
        return rows(listId, 4000);
    }

    /** The rows on show in a list of that height, scrolled to its end: rows that left the top are bound again. */
    private List<View> rows(int listId, int height) {
        RecyclerView list = view(listId);
        // RecyclerView creates and binds children only once measured and laid out; 720 by height
        // is the assumed screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, height);
        // 100_000 overshoots any list; RecyclerView stops at the end, so a short list keeps only
        // its last rows.
        list.scrollBy(0, 100_000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        for (View row : rows()) names.add(((TextView) row.findViewById(R.id.tvWorkoutName)).getText().toString());
        return names;
    }

    private void openWorkout(String name) {
        // Clicks every row on show whose name matches, then idles so navigation completes.
        for (View row : rows()) {
            if (((TextView) row.findViewById(R.id.tvWorkoutName)).getText().toString().equals(name)) row.performClick();
        }
        idle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void memberTabsFollowTheRules() {
        addWorkouts();
        login(MEMBER_EMAIL, MEMBER_PASSWORD);
        clickMenu(R.id.bWorkouts);

        // Upcoming only, latest first: Бокс (in two days), Пилатес (tomorrow 18:00), Йога
        // (tomorrow 10:00), including the other instructor's w4.
        assertEquals(List.of("Бокс", "Пилатес", "Йога"), rowNames());
        List<View> rows = rows();
        // Of two rows on one day, the first shows its day in words and the next hides it.
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.tvDateInWords).getVisibility());
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.tvDateInWords).getVisibility());
        // Бокс, which the member has not joined, has a background; joined Пилатес has none.
        assertTrue(rows.get(0).findViewById(R.id.rlDataContent).getBackground() != null);
        assertNull(rows.get(1).findViewById(R.id.rlDataContent).getBackground());

        click(R.id.rbAll);
        assertEquals(List.of("Бокс", "Пилатес", "Йога", "Кардио"), rowNames());
        click(R.id.rbDone);
        // Done lists the member's check-ins, w2 and w3, even though Пилатес has not started yet.
        assertEquals(List.of("Пилатес", "Кардио"), rowNames());

        // Two blue workouts a day, the second without its day, above past workouts of a day each.
        for (int day = 3; day < 7; day++) {
            addWorkout("u" + day + "a", INSTRUCTOR_EMAIL, "Йога", at(day, 10), 1);
            addWorkout("u" + day + "b", INSTRUCTOR_EMAIL, "Йога", at(day, 18), 1);
            addWorkout("p" + day, INSTRUCTOR_EMAIL, "Кардио", at(-day, 10), 1);
        }
        click(R.id.rbAll);
        // At height 300 only the last rows stay on show, all past Кардио, each alone on its day.
        // They must have no background, a non-white name and their day in words.
        for (View row : rows(R.id.rvWorkouts, 300)) {
            assertEquals("Кардио", ((TextView) row.findViewById(R.id.tvWorkoutName)).getText().toString());
            assertNull(row.findViewById(R.id.rlDataContent).getBackground());
            assertNotEquals(Color.WHITE, ((TextView) row.findViewById(R.id.tvWorkoutName)).getCurrentTextColor());
            assertEquals(View.VISIBLE, row.findViewById(R.id.tvDateInWords).getVisibility());
        }
    }

    @Test
    public void instructorSeesOnlyOwnWorkoutsAndPastOnesAsDone() {
        addWorkouts();
        login(INSTRUCTOR_EMAIL, INSTRUCTOR_PASSWORD);

        // Only the instructor's own upcoming workouts; w4 is left out.
        assertEquals(List.of("Пилатес", "Йога"), rowNames());
        click(R.id.rbAll);
        assertEquals(List.of("Пилатес", "Йога", "Кардио"), rowNames());
        click(R.id.rbDone);
        // For an instructor, done means past, with no check-in needed.
        assertEquals(List.of("Кардио"), rowNames());
    }

    /**
     * Copies the bitmap's ARGB pixels into an array for ZXing, binarizes them and decodes. decode
     * throws when no code is found.
     */
    private static String decodeQr(ImageView imageView) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void instructorSeesQrCodeAndButtonsOfUpcomingWorkout() throws Exception {
        addWorkouts();
        login(INSTRUCTOR_EMAIL, INSTRUCTOR_PASSWORD);
        // The instructor's start list already shows Йога, so no menu click is needed.
        openWorkout("Йога");

        assertEquals(R.id.workoutDetailsFragment, destination());
        assertEquals("Йога", text(R.id.tvWorkoutName));
        assertEquals("Зала 1", text(R.id.tvPlace));
        assertEquals("Описание Йога", text(R.id.tvDescription));
        assertEquals("10", text(R.id.tvPoints));
        assertEquals(View.GONE, view(R.id.rlInstructor).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.llButtons).getVisibility());
        // The code holds the bare workout id, the same text a member's scan sends.
        assertEquals("w1", decodeQr(view(R.id.ivQrCode)));

        activity.getNavController().navigateUp();
        idle();
        click(R.id.rbDone);
        // A past workout opened from done shows no edit or delete buttons.
        openWorkout("Кардио");
        assertEquals(View.GONE, view(R.id.llButtons).getVisibility());
    }

    @Test
    public void memberSeesDetailsKeptCurrentWithInstructorPictureAndParticipants() throws Exception {
        addWorkouts();
        putPicture("profile_pictures/maria.png");
        // The instructor's picture path is set in their user document, which the details screen
        // reads for the picture.
        Map<String, Object> instructor = stored("users/" + INSTRUCTOR_EMAIL);
        instructor.put("photo_url", "profile_pictures/maria.png");
        FirebaseFirestore.getInstance().collection("users").document(INSTRUCTOR_EMAIL).set(instructor);
        login(MEMBER_EMAIL, MEMBER_PASSWORD);
        clickMenu(R.id.bWorkouts);
        openWorkout("Пилатес");

        assertEquals("Мария Иванова", text(R.id.tvInstructorName));
        // The day part depends on today, so only the time suffix is checked.
        assertTrue(text(R.id.tvDate).endsWith(", 18:00"));
        assertEquals(View.GONE, view(R.id.llButtons).getVisibility());
        assertEquals(View.GONE, view(R.id.ivQrCode).getVisibility());
        ImageView picture = view(R.id.ivProfilePic);
        waitForPicture(picture);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);

        // Overwriting w2 while its details are open must update the shown name, so the screen
        // follows the document.
        addWorkout("w2", INSTRUCTOR_EMAIL, "Пилатес за напреднали", at(1, 18), 5);
        idle();
        assertEquals("Пилатес за напреднали", text(R.id.tvWorkoutName));

        click(R.id.rlParticipants);
        assertEquals(R.id.workoutParticipantsFragment, destination());
        List<View> participants = rows(R.id.rvParticipants);
        assertEquals(1, participants.size());
        assertEquals("Иван Петров", ((TextView) participants.get(0).findViewById(R.id.tvParticipantName)).getText().toString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's up arrow is its ImageButton child; clicking it must return to details.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
        assertEquals(R.id.workoutDetailsFragment, destination());
    }

    private void pick(Date date) {
        click(R.id.etDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so it passes
        // through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.etHour);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Seconds are not picked, which loses nothing since at() gives whole hours.
        idle();
    }

    @Test
    public void instructorAddsWorkoutAfterChecks() {
        login(INSTRUCTOR_EMAIL, INSTRUCTOR_PASSWORD);
        clickMenu(R.id.bScan);
        assertEquals(R.id.addWorkoutFragment, destination());
        assertEquals("Нова тренировка", title());
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) view(R.id.etPoints)).getInputType());

        type(R.id.etName, "Йога");
        click(R.id.bSave);
        assertEquals("Моля, попълнете всички полета", text(R.id.tvWrongPassOrEmail));

        type(R.id.etPlace, "Зала 2");
        type(R.id.etDescription, "За начинаещи");
        type(R.id.etPoints, "0");
        // Points of 0 with a past start yield the points message, so points are checked before the
        // date.
        pick(at(-1, 9));
        click(R.id.bSave);
        assertEquals("Моля, въведете брой точки.", text(R.id.tvWrongPassOrEmail));

        type(R.id.etPoints, "12");
        click(R.id.bSave);
        assertEquals("Начало на тренировката не може да бъде в миналото.", text(R.id.tvWrongPassOrEmail));

        pick(at(3, 19));
        assertEquals(DateUtils.timeToString(at(3, 19)), text(R.id.etHour));
        click(R.id.bSave);
        // The return to the list happens only after simulated time passes.
        passTime(2000);
        assertEquals(R.id.workoutsFragment, destination());
        assertEquals(List.of("Йога"), rowNames());
        // The first stored workout is the new one, as the test seeds none.
        Workout stored = new Workout(storedWorkouts().get(0));
        assertEquals(at(3, 19), stored.getDateTime());
        assertEquals(12, stored.getPoints());
        assertEquals(INSTRUCTOR_EMAIL, stored.getInstructor());
    }

    @Test
    public void addButtonStaysAfterTheAppReturnsFromBackground() {
        login(INSTRUCTOR_EMAIL, INSTRUCTOR_PASSWORD);
        // Plays a trip to the background and back through the activity controller.
        controller.pause().stop().start().resume();
        idle();
        clickMenu(R.id.bScan);
        assertEquals(R.id.addWorkoutFragment, destination());
    }

    /**
     * The list is filled by the success listener and is complete only after idle.
     */
    private static List<Map<String, Object>> storedWorkouts() {
        List<Map<String, Object>> workouts = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("workouts").get().addOnSuccessListener(result -> {
            for (DocumentSnapshot snapshot : result) workouts.add(snapshot.getData());
        });
        idle();
        return workouts;
    }

    @Test
    public void editOverwritesTheSameWorkoutWhichCanThenBeDeleted() {
        addWorkouts();
        login(INSTRUCTOR_EMAIL, INSTRUCTOR_PASSWORD);
        openWorkout("Йога");
        click(R.id.bEdit);

        assertEquals("Редакция на тренировка", title());
        assertEquals("Йога", text(R.id.etName));
        assertEquals("10", text(R.id.etPoints));
        // Kept to check later that the closed form stops following w1.
        EditText editName = view(R.id.etName);
        type(R.id.etName, "Йога сутрин");
        click(R.id.bSave);
        passTime(2000);

        assertEquals(R.id.workoutDetailsFragment, destination());
        TextView detailsName = view(R.id.tvWorkoutName);
        assertEquals("Йога сутрин", detailsName.getText().toString());
        assertEquals("Йога сутрин", stored("workouts/w1").get("name"));
        // Still four workouts, so the edit overwrote w1 and created no new document.
        assertEquals(4, storedWorkouts().size());

        click(R.id.bDelete);
        clickInDialog(R.id.bDelete);
        assertNull(stored("workouts/w1"));

        // Screens that are gone no longer follow the workout.
        passTime(2000);
        // Rewriting w1 after deletion must change neither held view.
        addWorkout("w1", INSTRUCTOR_EMAIL, "Йога вечер", at(1, 10), 10);
        idle();
        assertEquals("Йога сутрин", editName.getText().toString());
        assertEquals("Йога сутрин", detailsName.getText().toString());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheWorkout() {
        addWorkouts();
        login(INSTRUCTOR_EMAIL, INSTRUCTOR_PASSWORD);
        openWorkout("Йога");

        click(R.id.bDelete);
        // Cancelling the confirmation keeps the document.
        clickInDialog(R.id.bCancel);
        assertEquals("Йога", stored("workouts/w1").get("name"));

        click(R.id.bDelete);
        clickInDialog(R.id.bDelete);
        assertNull(stored("workouts/w1"));
        passTime(2000);
        assertEquals(R.id.workoutsFragment, destination());
        // Of the instructor's upcoming Пилатес and Йога, only Пилатес remains.
        assertEquals(List.of("Пилатес"), rowNames());
    }
}
