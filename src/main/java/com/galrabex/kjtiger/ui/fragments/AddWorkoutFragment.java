/*
 * Creates a new workout or edits an existing one, depending on whether the arguments bundle holds
 * a KEY_WORKOUT JSON string. The start moment lives in myCalendar. The date and time pickers each
 * change their part of it, and the Firestore snapshot listener, active only in edit mode,
 * overwrites it together with every text field. Saving checks the fields, builds a Workout from
 * them and writes its data map to the workouts collection under the workout's id. It then shows a
 * toast and navigates back. The start callback registers the snapshot listener, and onStop removes
 * it.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;
import com.galrabex.kjtiger.R;
import com.galrabex.kjtiger.model.Workout;
import com.galrabex.kjtiger.ui.fragments.interfaces.FragmentStartEvent;
import com.galrabex.kjtiger.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class AddWorkoutFragment extends BaseFragment {
    /**
     * Starts at the moment the fragment is created, seconds and milliseconds included. The date
     * picker changes only year, month and day; the time picker changes hour and minute and zeroes
     * seconds. Any part left untouched keeps its initial value.
     */
    final Calendar myCalendar = Calendar.getInstance();

    private EditText etName;
    private EditText etDate;
    private EditText etHour;
    private EditText etPlace;
    private EditText etDescription;
    private EditText etPoints;
    private Button bSave;
    private TextView tvWrongPassOrEmail;
    private ListenerRegistration workoutListener;

    private View.OnClickListener onSaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setErrorLabel(tvWrongPassOrEmail, null);
            // Every field must be non-empty; text made only of spaces counts as filled.
            if (!etName.getText().toString().isEmpty()
                    && !etDate.getText().toString().isEmpty()
                    && !etHour.getText().toString().isEmpty()
                    && !etPlace.getText().toString().isEmpty()
                    && !etDescription.getText().toString().isEmpty()
                    && !etPoints.getText().toString().isEmpty()) {
                // Zero or negative counts, for example "0" or "-5", get the points message.
                if (Integer.parseInt(etPoints.getText().toString()) <= 0) {
                    setErrorLabel(tvWrongPassOrEmail, "Моля, въведете брой точки.");
                } else {
                    // Both moments are compared in epoch milliseconds, and a start equal to now is
                    // also rejected; for example, picking 09:00 today when it is 09:30 shows the
                    // past-start error.
                    Date selectedTime = myCalendar.getTime();
                    Date currentDatetime = new Date();

                    if (selectedTime.getTime() <= currentDatetime.getTime()) {
                        setErrorLabel(tvWrongPassOrEmail, "Начало на тренировката не може да бъде в миналото.");
                    } else {
                        setErrorLabel(tvWrongPassOrEmail, null);
                        // The button stays disabled until the write finishes, which blocks a
                        // second submission; only the failure path enables it again.
                        bSave.setEnabled(false);

                        // An empty id marks a new workout. In edit mode the id comes from the
                        // workout JSON passed in the arguments, not from the live snapshot.
                        String id = "";
                        if (mBundle != null && mBundle.containsKey("KEY_WORKOUT") ) {
                            Workout workout = new Gson().fromJson(mBundle.getString("KEY_WORKOUT"), Workout.class);

                            id = workout.getId();
                        }

                        // Copied into an effectively final variable so the anonymous listener can
                        // read it.
                        String finalId = id;
                        OnCompleteListener listener = new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // finalId chooses between the add and edit wording for both
                                    // the toast and the error.
                                    if (finalId.isEmpty()) {
                                        Toast.makeText(mContext, "Успешно добавихте нова тренировка", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, "Успешно редактиране на тренировка", Toast.LENGTH_SHORT).show();
                                    }

                                    // After 2000 ms it navigates up, leaving the toast visible,
                                    // unless the screen was left meanwhile; the button stays
                                    // disabled.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded()) getNavController().navigateUp();
                                        }
                                    }, 2000);
                                } else {
                                    if (finalId.isEmpty()) {
                                        setErrorLabel(tvWrongPassOrEmail, "Грешка при добавяне нова тренировка");
                                    } else {
                                        setErrorLabel(tvWrongPassOrEmail, "Грешка при редактиране на тренировка");
                                    }
                                    bSave.setEnabled(true);
                                }
                            }
                        };

                        Workout workout;

                        // New workouts use the constructor without an id, while edits pass the
                        // existing id, so the write below targets that same document.
                        if (id.isEmpty()) {
                            workout = new Workout(getUser().getEmail(),
                                    myCalendar.getTime(),
                                    etDescription.getText().toString(),
                                    getUser().getName(),
                                    etName.getText().toString(),
                                    etPlace.getText().toString(),
                                    Integer.valueOf(etPoints.getText().toString()));
                        } else {
                            workout = new Workout(getUser().getEmail(),
                                    myCalendar.getTime(),
                                    etDescription.getText().toString(),
                                    getUser().getName(),
                                    etName.getText().toString(),
                                    etPlace.getText().toString(),
                                    Integer.valueOf(etPoints.getText().toString()),
                                    id
                            );
                        }

                        // set replaces the whole document with the workout's data map; success or
                        // failure reaches the listener above.
                        getFireStore().collection("workouts").document(workout.getId()).set(workout.getData()).addOnCompleteListener(listener);
                    }
                }
            } else {
                setErrorLabel(tvWrongPassOrEmail, "Моля, попълнете всички полета");
            }
        }
    };

    private View.OnClickListener onDateClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker opens on the date currently in myCalendar, which in edit mode is the
            // stored start.
            new DatePickerDialog(mContext, dateSetListener,
                    myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    private View.OnClickListener onTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The final true selects the 24-hour clock.
            new TimePickerDialog(mContext, timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true).show();
        }
    };

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is zero-based, as Calendar.MONTH expects, so it is stored unchanged; the
            // hour and minute already set are kept.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            etDate.setText(DateUtils.dateToWorkoutHeaderFullMonthNameString(myCalendar.getTime()));
        }
    };

    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            myCalendar.set(Calendar.MINUTE, minute);
            // Seconds are cleared so a chosen time lands on a whole minute; milliseconds keep
            // their initial value.
            myCalendar.set(Calendar.SECOND, 0);

            etHour.setText(DateUtils.timeToString(myCalendar.getTime()));
        }
    };

    @Override
    public String getTitle() {
        // Only the presence of the key matters here, while the start callback also requires a
        // non-empty string.
        return mBundle != null && mBundle.containsKey("KEY_WORKOUT") ? "Редакция на тренировка" : "Нова тренировка";
    }

    @Override
    public void OnFragmentCreated(View mView) {
        // Shows the toolbar and hides the bottom menu while this form is open.
        setToolbarVisible();
        setBottomMenuInvisible();

        tvWrongPassOrEmail = mView.findViewById(R.id.tvWrongPassOrEmail);
        etName = mView.findViewById(R.id.etName);
        etDate = mView.findViewById(R.id.etDate);
        etHour = mView.findViewById(R.id.etHour);
        etPlace = mView.findViewById(R.id.etPlace);
        etDescription = mView.findViewById(R.id.etDescription);
        etPoints = mView.findViewById(R.id.etPoints);
        bSave = mView.findViewById(R.id.bSave);

        bSave.setOnClickListener(onSaveClick);
        etDate.setOnClickListener(onDateClick);
        etHour.setOnClickListener(onTimeClick);

        setFragmentStartEvent(new FragmentStartEvent() {
            @Override
            public void onStart() {
                if (mBundle != null) {
                    String workoutGsonString = mBundle.getString("KEY_WORKOUT");
                    // A missing or empty string leaves the form blank and registers no listener,
                    // so workoutListener stays null.
                    if (workoutGsonString != null && !workoutGsonString.isEmpty()) {
                        Workout workout = new Gson().fromJson(workoutGsonString, Workout.class);

                        // Live listener until the fragment stops: every remote change rewrites
                        // myCalendar and all fields, replacing unsaved edits.
                        workoutListener = getFireStore().collection("workouts").document(workout.getId()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                                // A workout deleted meanwhile arrives with null data, and the fields
                                // keep their last values.
                                if (snapshot == null || snapshot.getData() == null) return;
                                Workout workout = new Workout(snapshot.getData());

                                // Refreshing myCalendar as well keeps the pickers and the
                                // past-start check in step with the date shown.
                                myCalendar.setTime(workout.getDateTime());

                                etName.setText(workout.getName());
                                etDate.setText(DateUtils.dateToWorkoutHeaderFullMonthNameString(workout.getDateTime()));
                                etHour.setText(DateUtils.timeToString(workout.getDateTime()));
                                etPlace.setText(workout.getPlace());
                                etDescription.setText(workout.getDescription());
                                etPoints.setText(String.valueOf(workout.getPoints()));
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers new-workout mode, where no listener was registered.
        if (workoutListener != null) workoutListener.remove();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_add_workout;
    }
}
