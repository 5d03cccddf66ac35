/*
 * Shows one workout that arrives as JSON under "KEY_WORKOUT" and lets an instructor edit or delete
 * it while it is still upcoming. The bundle copy supplies the id, instructor and participants. The
 * visible text fields are filled from a live Firestore listener on the workout document instead;
 * it is attached on every start and removed in onStop, so changes saved elsewhere appear.
 * Instructors see a QR code of the workout id in place of the instructor section. Other users get
 * a second listener, removed in onDestroyView, that loads the instructor's picture. Deletion asks
 * for confirmation and returns to the workouts list on success.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;
import com.galrabex.kjtiger.R;
import com.galrabex.kjtiger.model.User;
import com.galrabex.kjtiger.model.Workout;
import com.galrabex.kjtiger.ui.dialog.ConfirmDeleteDialog;
import com.galrabex.kjtiger.ui.fragments.interfaces.ClickListener;
import com.galrabex.kjtiger.ui.fragments.interfaces.FragmentStartEvent;
import com.galrabex.kjtiger.util.DateUtils;
import com.galrabex.kjtiger.util.QrHelper;

import java.util.Date;

public class WorkoutDetailsFragment extends BaseFragment {

    private TextView tvWorkoutName;
    private TextView tvDate;
    private TextView tvPlace;
    private TextView tvDescription;
    private ImageView ivProfilePic;
    private TextView tvInstructorName;
    private TextView tvPoints;
    private RelativeLayout rlParticipants;
    private RelativeLayout rlInstructor;
    private LinearLayout llButtons;
    private Button bDelete;
    private Button bEdit;

    /**
     * Parsed once from the bundle. The live listener does not update it, so the id, instructor and
     * participants always come from the copy this screen was opened with.
     */
    private Workout workout;
    /**
     * instructorListener stays null when the user is an instructor. workoutListener is replaced on
     * each start.
     */
    private ListenerRegistration instructorListener, workoutListener;

    private View.OnClickListener onEditClick = view -> {
        Bundle bundle = new Bundle();
        // The incoming JSON string is forwarded unchanged rather than re-serialized, so the edit
        // screen receives exactly what this screen received.
        bundle.putString("KEY_WORKOUT", mBundle.getString("KEY_WORKOUT"));

        getNavController().navigate(R.id.addWorkoutFragment, bundle);
    };

    private View.OnClickListener onDeleteClick = view -> {
        ConfirmDeleteDialog dialog = new ConfirmDeleteDialog();
        dialog.setOnDeleteClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // The dialog is dismissed before the delete starts, so it is not left open while
                // the write is pending.
                dialog.dismiss();

                // Disabled so a second delete cannot start while the first is running. It is
                // re-enabled only on failure.
                bDelete.setEnabled(false);

                getFireStore().collection("workouts").document(workout.getId())
                        .delete()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(mContext, "Успешно изтрихте тренировката.", Toast.LENGTH_SHORT).show();

                                    // After 2000 ms, return to the workouts list unless the screen
                                    // was left meanwhile. The list itself stays on the stack.
                                    new Handler().postDelayed(() -> {
                                        if (isAdded()) getNavController().popBackStack(R.id.workoutsFragment, false);
                                    }, 2000);
                                } else {
                                    // Re-enabled so the user can try the delete again from this
                                    // screen.
                                    bDelete.setEnabled(true);

                                    Toast.makeText(mContext, "Грешка при изтриване на тренировка.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        // The dialog takes the context and shows itself.
        dialog.show(mContext);
    };

    @Override
    public void OnFragmentCreated(View view) {
        setToolbarVisible();
        setBottomMenuInvisible();

        tvWorkoutName = view.findViewById(R.id.tvWorkoutName);
        tvDate = view.findViewById(R.id.tvDate);
        tvPlace = view.findViewById(R.id.tvPlace);
        tvDescription = view.findViewById(R.id.tvDescription);
        ivProfilePic = view.findViewById(R.id.ivProfilePic);
        tvInstructorName = view.findViewById(R.id.tvInstructorName);
        tvPoints = view.findViewById(R.id.tvPoints);
        rlParticipants = view.findViewById(R.id.rlParticipants);
        rlInstructor = view.findViewById(R.id.rlInstructor);
        llButtons = view.findViewById(R.id.llButtons);
        bDelete = view.findViewById(R.id.bDelete);
        bEdit = view.findViewById(R.id.bEdit);

        // Gson rebuilds the Workout from the JSON that the list screen produced with toJson.
        workout = new Gson().fromJson(mBundle.getString("KEY_WORKOUT"), Workout.class);

        rlParticipants.setOnClickListener(clickView -> {
            Bundle bundle = new Bundle();
            // Re-serialized from the bundle copy, so the participants screen lists the
            // participants as they were when this screen was opened, not as the live listener sees
            // them.
            bundle.putString("KEY_WORKOUT", new Gson().toJson(workout));

            getNavController().navigate(R.id.workoutParticipantsFragment, bundle);
        });

        // Any instructor takes this branch, whether or not they lead this workout.
        if (getUser().isInstructor()) { // Скриваме секцията с инструктора
            rlInstructor.setVisibility(View.GONE);

            if (workout.getDateTime().after(new Date())) { // Ако тренировката е предстояща, бутоните се появяват само в този случай
                llButtons.setVisibility(View.VISIBLE);
            }

            // The QR code encodes only the workout id.
            Bitmap bitmap = QrHelper.createQrCode(workout.getId());

            ImageView ivQrCode = view.findViewById(R.id.ivQrCode);
            ivQrCode.setVisibility(View.VISIBLE);
            ivQrCode.setImageBitmap(bitmap);
        } else { // Зареждаме снимката на инструктора
            // The instructor field is used as the user document id, the same email key the users
            // collection is written under.
            instructorListener = getFireStore().collection("users").document(workout.getInstructor()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                    // A failed event arrives with a null snapshot and is ignored, so the picture
                    // stays as it was.
                    if (snapshot != null) {
                        User instructor = new User(snapshot.getData());

                        // A missing or empty URL skips the download and leaves ivProfilePic
                        // showing whatever it already had.
                        if (instructor.getPhotoUrl() != null && !instructor.getPhotoUrl().isEmpty()) {
                            pictureDownload(ivProfilePic, instructor.getPhotoUrl());
                        }
                    }
                }
            });
        }

        bEdit.setOnClickListener(onEditClick);
        bDelete.setOnClickListener(onDeleteClick);


        // Runs on every start; the listener is removed again when the fragment stops.
        setFragmentStartEvent(new FragmentStartEvent() {
            @Override
            public void onStart() {
                // A new registration is made on every start and stored here, so onStop removes the
                // current one.
                workoutListener = getFireStore().collection("workouts").document(workout.getId()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                        // getData is null when the document does not exist, for example after a
                        // delete, and the fields then keep their last text.
                        if (snapshot != null && snapshot.getData() != null) {
                            // Built from the snapshot rather than the bundle, so edits to name,
                            // date, place, description or points show without reopening the
                            // screen.
                            Workout currentWorkout = new Workout(snapshot.getData());

                            tvWorkoutName.setText(currentWorkout.getName());
                            tvDate.setText(DateUtils.dateToWorkoutFullMonthNameString(currentWorkout.getDateTime()));
                            tvPlace.setText(currentWorkout.getPlace());
                            tvDescription.setText(currentWorkout.getDescription());
                            tvInstructorName.setText(currentWorkout.getInstructorName());
                            tvPoints.setText(String.valueOf(currentWorkout.getPoints()));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration made on start, so no updates reach the views while the
        // fragment is stopped.
        workoutListener.remove();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers instructors, for whom no instructor listener is ever registered.
        if (instructorListener != null) instructorListener.remove();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_workout_details;
    }

    @Override
    public String getTitle() {
        return "Тренировка";
    }

}
