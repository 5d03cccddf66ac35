/*
 * Hosts the app's navigation fragments under a toolbar and a custom bottom menu, and holds the
 * Firebase handles and the signed-in app user that fragments read through its getters.
 * setFirebaseUser loads the user's profile document, keyed by email, and then that user's workouts
 * subcollection. onActivityResult takes a scanned code and checks the user in to that workout with
 * a Firestore transaction. The transaction adds a participant, records the workout for the user,
 * raises points and can grant a first badge. Views and the destination listener are bound in
 * onResume, and the listener is removed again in onPause, so the two calls must stay paired.
 */
package com.galrabex.kjtiger.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galrabex.kjtiger.R;
import com.galrabex.kjtiger.model.Participant;
import com.galrabex.kjtiger.model.User;
import com.galrabex.kjtiger.model.UserWorkout;
import com.galrabex.kjtiger.model.Workout;
import com.galrabex.kjtiger.ui.component.MenuButton;
import com.galrabex.kjtiger.ui.dialog.NewBadgeDialog;
import com.galrabex.kjtiger.util.DateUtils;
import com.galrabex.kjtiger.util.LoginCompleteListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private RelativeLayout bottomNavigation;
    private AppBarConfiguration mAppBarConfiguration;
    private NavController navController;
    private MenuButton bHome;
    private MenuButton bWorkouts;
    private MenuButton bBadges;
    private MenuButton bProfile;
    private ImageButton bScan;
    private TextView tvPoints;
    private Toolbar toolbar;
    private TextView tvTitle;
    private TextView tvScan;
    private Context mContext;
    private User mAppUser;
    private FirebaseUser mUser;
    private FirebaseAuth mAuth;
    private FirebaseFirestore mDatabase;
    private FirebaseStorage mStorage;
    private StorageReference mStorageReference;
    /**
     * Counts back presses inside a 2-second window: 1 shows the exit warning, 2 finishes the
     * activity.
     */
    private int backCount;
    /**
     * Kept so onPause can remove the same listener instance that onResume added; without it each
     * resume would stack one more listener.
     */
    private NavController.OnDestinationChangedListener destinationChangedListener;

    private View.OnClickListener onHomeClick = view -> {
        navController.navigate(R.id.homeFragment);
    };

    private View.OnClickListener onWorkoutsClick = view -> {
        navController.navigate(R.id.workoutsFragment);
    };

    private View.OnClickListener onBadgesClick = view -> {
        navController.navigate(R.id.badgesFragment);
    };

    private View.OnClickListener onProfileClick = view -> {
        navController.navigate(R.id.viewUserFragment);
    };

    private View.OnClickListener onAddWorkoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            navController.navigate(R.id.addWorkoutFragment);
        }
    };

    /**
     * Default action of the centre button for non-instructors; setInstructor and setUserMenu swap
     * between this and onAddWorkoutClick.
     */
    private View.OnClickListener onScanClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            navController.navigate(R.id.scanQrFragment);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces the light theme and makes Bulgarian the process-wide default locale, so later
        // default-locale formatting follows it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Locale.setDefault(new Locale("BG"));
        setContentView(R.layout.activity_main);
        setTitle("");
        backCount = 0;

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseFirestore.getInstance();
        mStorage = FirebaseStorage.getInstance();
        mStorageReference = mStorage.getReference();

        // The activity itself is kept as the context for toasts and dialogs raised later from
        // asynchronous Firestore callbacks.
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views and the NavController are looked up again on every resume; the toolbar must be the
        // support action bar before setupActionBarWithNavController is called.
        toolbar = findViewById(R.id.toolbar);
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);
        navController = Navigation.findNavController(this, R.id.container);
        // Built from the whole graph, so only the graph's start destination counts as top level
        // and the others get an up arrow.
        mAppBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).build();
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);

        bottomNavigation = findViewById(R.id.bottomNavigation);
        bScan = findViewById(R.id.bScan);
        bHome = findViewById(R.id.bHome);
        tvPoints = findViewById(R.id.tvPoints);
        // Home starts out selected; the destination listener re-marks the selection on every
        // destination change.
        bHome.setSelected();
        bWorkouts = findViewById(R.id.bWorkouts);
        bBadges = findViewById(R.id.bBadges);
        bProfile = findViewById(R.id.bProfile);
        tvScan = findViewById(R.id.tvScan);

        // Before mAppUser has loaded, or for a non-instructor, the centre button opens the
        // scanner; an instructor gets the add-workout screen.
        bScan.setOnClickListener(mAppUser != null && mAppUser.isInstructor() ? onAddWorkoutClick : onScanClick);
        bHome.setOnClickListener(onHomeClick);
        bWorkouts.setOnClickListener(onWorkoutsClick);
        bBadges.setOnClickListener(onBadgesClick);
        bProfile.setOnClickListener(onProfileClick);

        addDestinationChangedListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the addDestinationChangedListener call made in onResume.
        navController.removeOnDestinationChangedListener(destinationChangedListener);
    }

    public FirebaseAuth getFirebaseAuth() {
        return mAuth;
    }

    public FirebaseFirestore getFirebaseFirestore() {
        return mDatabase;
    }

    public StorageReference getStorageReference() {
        return mStorageReference;
    }

    /**
     * mUser's email is the users document id, so it must be non-null. On success the listener runs
     * before the workouts subcollection arrives, so it sees a User whose workouts list is filled
     * in later. A missing document or a failed read only shows a toast, and the listener is never
     * called.
     */
    public void setFirebaseUser(FirebaseUser firebaseUser, LoginCompleteListener loginCompleteListener) {
        mUser = firebaseUser;
        DocumentReference docRef = mDatabase.collection("users").document(mUser.getEmail());
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        mAppUser = new User(document.getData());
                        tvPoints.setText(String.valueOf(mAppUser.getPoints()));
                        if (loginCompleteListener != null) loginCompleteListener.onLoginComplete(mAppUser);
                        // Each workout document is appended to mAppUser's list; a failed read
                        // leaves the list as it was.
                        docRef.collection("workouts").get().addOnCompleteListener(workoutsTask -> {
                            if (workoutsTask.isSuccessful()) {
                                for (DocumentSnapshot workout : workoutsTask.getResult()) {
                                    mAppUser.getWorkouts().add(new UserWorkout(workout.getData()));
                                }
                            }
                        });
                    } else {
                        Toast.makeText(mContext, "Не открихме потребител с този имейл.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Не открихме потребител с този имейл. :/", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Instructor layout: hides points, home and badges, and turns the centre button into
     * add-workout. setUserMenu restores each of these.
     */
    public void setInstructor() {
        tvPoints.setVisibility(View.GONE);
        bHome.setVisibility(View.GONE);
        bBadges.setVisibility(View.GONE);
        bScan.setImageResource(R.drawable.bg_add_workout);
        tvScan.setText("ДОБАВИ");
        bScan.setOnClickListener(onAddWorkoutClick);
    }

    public void setUserMenu() {
        tvPoints.setVisibility(View.VISIBLE);
        bHome.setVisibility(View.VISIBLE);
        bBadges.setVisibility(View.VISIBLE);
        bScan.setImageResource(R.drawable.bg_scan);
        tvScan.setText("СКАНИРАЙ");
        bScan.setOnClickListener(onScanClick);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //retrieve everything from activity result
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null when the result does not come from the scanner
        // integration; then nothing else happens.
        if (result != null) {
            //retrieve the content
            final String contents = result.getContents();
            // A null or empty code, as from a cancelled scan, just returns to the previous screen.
            if (contents != null && !contents.isEmpty()) {
                // check if workout existent in local mAppUser
                for (UserWorkout cWorkout : mAppUser.getWorkouts()) {
                    if (contents.equalsIgnoreCase(cWorkout.getId())) {
                        Toast.makeText(mContext, "Вече сте записани за тази тренировка.", Toast.LENGTH_SHORT).show();
                        navController.navigateUp();
                        return;
                    }
                }
                // a code with a slash names no workout
                if (contents.contains("/")) {
                    // document(contents) below would read a slash as a path separator, so such
                    // codes are rejected before the lookup.
                    navController.navigateUp();
                    Toast.makeText(mContext, "Грешка при отбелязване в тренировка", Toast.LENGTH_SHORT).show();
                    return;
                }
                // check if workout exists in database
                DocumentReference workoutDocRef = getFirebaseFirestore().collection("workouts").document(contents);
                workoutDocRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A failed read and a missing document both end in the error branch at the
                        // bottom.
                        if (task.isSuccessful() && task.getResult().exists()) {
                            DocumentSnapshot workoutDoc = task.getResult();
                            final Workout workout = new Workout(workoutDoc.getData());
                            // TODO validate workout date and time
                            Date cDate = new Date();
                            if (cDate.after(workout.getDateTime()) && cDate.before(DateUtils.hoursAdd(workout.getDateTime(), 2))) {

                            }
                            // add new record
                            Participant participant = new Participant(mAppUser.getName(), mAppUser.getPhotoUrl());
                            // Decided once, before the transaction: a user with no badges at all
                            // counts as doing a first workout. For example, badges [] gives true,
                            // and the badges field becomes ["FIRST_WORKOUT"].
                            boolean firstWorkout = mAppUser.getBadges().isEmpty();
                            final List<String> newBadgesList = new ArrayList<>();
                            // The list holds only FIRST_WORKOUT; it is written only when
                            // firstWorkout is true.
                            newBadgesList.add("FIRST_WORKOUT");
                            // run transaction - update workout participants, user workouts, user points and badges
                            getFirebaseFirestore().runTransaction(new Transaction.Function<Void>() {
                                @Nullable
                                @Override
                                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                                    // participants as stored now, so those who checked in meanwhile stay
                                    DocumentReference workoutRef = getFirebaseFirestore().collection("workouts").document(workout.getId());
                                    Workout storedWorkout = new Workout(transaction.get(workoutRef).getData());
                                    // The participant is appended to the stored list, and the
                                    // whole list is written back in the form
                                    // getParticipantsStringList produces.
                                    storedWorkout.getParticipants().add(participant);
                                    transaction.update(workoutRef,
                                            "participants",
                                            storedWorkout.getParticipantsStringList());
                                    UserWorkout newUserWorkout = new UserWorkout(workout.getId(), workout.getInstructorName(),
                                            workout.getDateTime(), workout.getName(), workout.getPoints());
                                    mAppUser.getWorkouts().add(newUserWorkout);
                                    DocumentReference cUserRef = getFirebaseFirestore().collection("users").document(mAppUser.getEmail());
                                    // document() with no argument gives the new user-workout entry
                                    // an automatically generated id.
                                    cUserRef.collection("workouts").document().set(newUserWorkout);
                                    // increase points
                                    transaction.update(cUserRef, "points", mAppUser.getPoints() + workout.getPoints());
                                    if (firstWorkout) transaction.update(cUserRef, "badges", newBadgesList);
                                    // Local points are raised to the same value that was written,
                                    // so the completion callback can show it in tvPoints.
                                    mAppUser.setPoints(mAppUser.getPoints() + workout.getPoints());
                                    return null;
                                }
                            }).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // Navigates up whether or not a badge is granted; the
                                        // points label is refreshed from the local user
                                        // afterwards.
                                        navController.navigateUp();
                                        Toast.makeText(mContext, "Успешно отбелязване в тренировка", Toast.LENGTH_SHORT).show();
                                        if (firstWorkout) {
                                            // Local badges are replaced only after the transaction
                                            // has committed.
                                            mAppUser.setBadges(newBadgesList);
                                            // show the badge dialog after a delay
                                            new Handler().postDelayed(
                                                    () -> {
                                                        // The Handler is created on the main thread in this
                                                        // callback, so the dialog opens there 1000 ms later,
                                                        // after the screen has returned.
                                                        new NewBadgeDialog().show(mContext);
                                            }, 1000);
                                        }
                                        tvPoints.setText(String.valueOf(mAppUser.getPoints()));
                                    } else {
                                        navController.navigateUp();
                                        Toast.makeText(mContext, "Грешка при отбелязване в тренировка", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            // Reached when the workout read failed or no workout has this code.
                            navController.navigateUp();
                            Toast.makeText(mContext, "Грешка при отбелязване в тренировка", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else{
                navController.navigateUp();
            }
        }

    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    public RelativeLayout getBottomNavigation() {
        return this.bottomNavigation;
    }

    public NavController getNavController() {
        return this.navController;
    }

    /**
     * If the user has not loaded, the activity is finished and a placeholder User is returned, so
     * callers always get a non-null value.
     */
    public User getAppUser() {
        User user = this.mAppUser;
        if (user == null)  {
            this.finish();
            user = new User("", "");
        }
        return user;
    }

    @Override
    public void onBackPressed() {
        // First press: the count is 1, a warning shows and a reset to 0 is scheduled after 2000
        // ms. A second press inside that window makes it 2 and finishes. super.onBackPressed is
        // never called, so back never pops the navigation stack here.
        backCount++;
        if (backCount == 1) {
            Toast.makeText(mContext, "Натиснете отново за изход от приложението.", Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            Runnable removeBackCount = () -> {
                backCount = 0;
            };
            handler.postDelayed(removeBackCount, 2000);
        }
        if (backCount == 2) {
            finish();
        }
    }

    /**
     * Clears all four menu buttons, then selects the one whose view id is given; that id must
     * belong to a MenuButton in the layout.
     */
    private void setSelectedMenuButton(int id) {
        bHome.setNotSelected();
        bWorkouts.setNotSelected();
        bBadges.setNotSelected();
        bProfile.setNotSelected();
        MenuButton cButton = findViewById(id);
        cButton.setSelected();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up first goes through NavigationUI with the same configuration used for the action bar,
        // and falls back to the default handling.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    private void addDestinationChangedListener() {
        navController.addOnDestinationChangedListener(destinationChangedListener = (controller, destination, arguments) -> {
            // Points show only on the workouts screen and only for non-instructors. mAppUser must
            // be set before any destination change reaches this line.
            if (destination.getId() != R.id.workoutsFragment || mAppUser.isInstructor()) {
                tvPoints.setVisibility(View.GONE);
            } else {
                tvPoints.setVisibility(View.VISIBLE);
            }
            // Destinations not listed here, such as add-workout or scan, leave the previous menu
            // selection as it is.
            switch (destination.getId()) {
                case R.id.badgesFragment:
                    setSelectedMenuButton(R.id.bBadges);
                    break;
                case R.id.homeFragment:
                    setSelectedMenuButton(R.id.bHome);
                    break;
                case R.id.viewUserFragment:
                    setSelectedMenuButton(R.id.bProfile);
                    break;
                case R.id.workoutsFragment:
                    setSelectedMenuButton(R.id.bWorkouts);
                    break;
            }
        });
    }

    public void setActivityTitle(String title) {
        // tvTitle is null until the first onResume, so a title set earlier is dropped.
        if (tvTitle != null) tvTitle.setText(title);
    }

}
