/*
 * Lists workouts from the "workouts" collection under three filters picked with a radio group:
 * upcoming, all, and the user's own. Each filter fetches the whole collection, filters it in
 * memory, sorts it newest first and attaches a new adapter. myWorkouts holds the ids of the
 * workouts the user is enrolled in. It is rebuilt from getUser().getWorkouts() on every start,
 * just before the checked filter reloads. It is used both by the own filter and to colour upcoming
 * rows the user has not joined. Tapping a row opens its details with the workout passed as JSON.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.Gson;
import com.galrabex.kjtiger.R;
import com.galrabex.kjtiger.adapter.GenericRecyclerViewAdapter;
import com.galrabex.kjtiger.model.UserWorkout;
import com.galrabex.kjtiger.model.Workout;
import com.galrabex.kjtiger.ui.fragments.interfaces.FragmentStartEvent;
import com.galrabex.kjtiger.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class WorkoutsFragment extends BaseFragment {

    private RecyclerView rvWorkouts;
    private RadioGroup rgWorkouts;

    /**
     * Holds ids only. Every contains call scans the whole list, once per fetched workout and once
     * per bound row.
     */
    private ArrayList<String> myWorkouts;

    /**
     * Changing the selection refetches the collection straight away for the new filter.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = (radioGroup, checkedId) -> getWorkouts(checkedId);

    private Comparator<Workout> comparator = new Comparator<Workout>() {
        @Override
        public int compare(Workout workout1, Workout workout2) {
            // The arguments are reversed to sort newest first: a workout on the 10th comes before
            // one on the 3rd of the same month.
            return workout2.getDateTime().compareTo(workout1.getDateTime());
        }
    };

    @Override
    public void OnFragmentCreated(View view) {
        setToolbarVisible();
        setBottomMenuVisible();

        rvWorkouts = view.findViewById(R.id.rvWorkouts);
        rgWorkouts = view.findViewById(R.id.rgWorkouts);

        rgWorkouts.setOnCheckedChangeListener(onCheckedChangeListener);

        setFragmentStartEvent(new FragmentStartEvent() {
            @Override
            public void onStart() {
                // Rebuilt on each start, so enrolment changes made to the in-memory user since the
                // last start are reflected in filtering and colours.
                myWorkouts = new ArrayList<>();

                for (UserWorkout w : getUser().getWorkouts()) {
                    myWorkouts.add(w.getId());
                }

                // Reloads whichever filter is checked. If none is checked the id is -1, no case
                // matches and nothing loads.
                getWorkouts(rgWorkouts.getCheckedRadioButtonId());
            }
        });

    }

    private void getWorkouts(int rbId) {
        switch (rbId) {
            case R.id.rbComingSoon:
                getWorkoutsFuture(); // Взима всички предстоящи тренировки
                break;

            case R.id.rbAll:
                getWorkoutsAll(); // Взима всички тренировки, минали + бъдещи
                break;

            case R.id.rbDone:
                getWorkoutsMy(); // Ако е инструктор, ще вземе миналите тренировки, които е водил + тези, в които е записан; Ако е обикновен потребител, ще вземе всички, в които е записан
                break;
        }
    }

    private void getWorkoutsAll() {
        getFireStore().collection("workouts").get().addOnCompleteListener(task -> {
            // On a failed fetch nothing is changed, and the previous list stays on screen.
            if (task.isSuccessful()) {
                List<Workout> workouts = new ArrayList<>();

                for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                    Workout workout = new Workout(snapshot.getData());

                    if (getUser().isInstructor()) {
                        if (workout.getInstructor().equalsIgnoreCase(getUser().getEmail())) {
                            workouts.add(workout);
                        }
                    } else {
                        workouts.add(workout);
                    }
                }

                Collections.sort(workouts, comparator);

                setRecyclerView(workouts);
            }
        });
    }

    private void getWorkoutsFuture() {
        getFireStore().collection("workouts").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                List<Workout> workouts = new ArrayList<>();

                // Taken once, so every workout in this fetch is compared against the same instant.
                Date currentDate = new Date();

                for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                    Workout workout = new Workout(snapshot.getData());

                    // The start must be strictly later than now, so a workout starting at exactly
                    // this moment is left out.
                    if (currentDate.before(workout.getDateTime())) {
                        if (getUser().isInstructor()) {
                            if (workout.getInstructor().equalsIgnoreCase(getUser().getEmail())) {
                                workouts.add(workout);
                            }
                        } else {
                            workouts.add(workout);
                        }
                    }
                }

                Collections.sort(workouts, comparator);

                setRecyclerView(workouts);
            }
        });
    }

    private void getWorkoutsMy() {
        getFireStore().collection("workouts").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                List<Workout> workouts = new ArrayList<>();

                // A non-instructor gets every workout they are enrolled in, past and upcoming
                // alike.
                if (!getUser().isInstructor()) {
                    for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                        Workout workout = new Workout(snapshot.getData());

                        if (myWorkouts.contains(workout.getId())) {
                            workouts.add(workout);
                        }
                    }
                } else {
                    Date currentDate = new Date();

                    for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                        Workout workout = new Workout(snapshot.getData());

                        // An instructor gets the workouts they are enrolled in at any date, plus
                        // past ones they led. For example, an upcoming workout they lead but are
                        // not enrolled in does not appear here.
                        if (myWorkouts.contains(workout.getId())) {
                            workouts.add(workout);
                        } else if (currentDate.after(workout.getDateTime())) { // Минали тренировки, водени от инструктора
                            if (workout.getInstructor().equalsIgnoreCase(getUser().getEmail())) {
                                workouts.add(workout);
                            }
                        }
                    }
                }

                Collections.sort(workouts, comparator);

                setRecyclerView(workouts);
            }
        });
    }

    /**
     * A fresh adapter is attached on every fetch. onBindData also reads this same list to find the
     * previous row, so it must be the sorted list the adapter was given.
     */
    private void setRecyclerView(List<Workout> workouts) {
        new GenericRecyclerViewAdapter<Workout>(mContext, workouts) {
            @Override
            public void onBindData(Workout workout, int position, View view) {
                TextView tvInstructorName = view.findViewById(R.id.tvInstructorName);
                TextView tvDate = view.findViewById(R.id.tvDate);
                TextView tvWorkoutName = view.findViewById(R.id.tvWorkoutName);
                TextView tvDateInWords = view.findViewById(R.id.tvDateInWords);
                TextView tvPoints = view.findViewById(R.id.tvPoints);
                RelativeLayout rlDataContent = view.findViewById(R.id.rlDataContent);

                tvInstructorName.setText(workout.getInstructorName());
                tvDate.setText(DateUtils.dateToWorkoutFullMonthNameString(workout.getDateTime()));
                tvWorkoutName.setText(workout.getName());
                tvDateInWords.setText(DateUtils.dateToWorkoutHeaderFullMonthNameString(workout.getDateTime()));
                tvPoints.setText(String.valueOf(workout.getPoints()));

                // Now is read on each bind, so a row's colour can change after scrolling if its
                // workout starts in the meantime.
                Date currentDate = new Date();

                // This test treats a start at or after now as upcoming, whereas getWorkoutsFuture
                // needs a start strictly later than now.
                if (!workout.getDateTime().before(currentDate) && !myWorkouts.contains(workout.getId())) { // В синьо са предстоящите тренировки, в които потребителят не е записан
                    rlDataContent.setBackgroundResource(R.drawable.bg_workout_blue);
                    tvInstructorName.setTextColor(Color.WHITE);
                    tvDate.setTextColor(Color.WHITE);
                    tvWorkoutName.setTextColor(Color.WHITE);
                    tvPoints.setTextColor(Color.WHITE);
                } else { // the plain look of view_workout.xml, whose day header keeps its text colour
                    // Both branches set every colour because rows are reused. Without this reset,
                    // a row bound blue earlier would keep its background and white text.
                    rlDataContent.setBackground(null);
                    tvInstructorName.setTextColor(tvDateInWords.getTextColors());
                    tvDate.setTextColor(tvDateInWords.getTextColors());
                    tvWorkoutName.setTextColor(tvDateInWords.getTextColors());
                    tvPoints.setTextColor(tvDateInWords.getTextColors());
                }

                // Made visible first for the same reuse reason, because an earlier bind may have
                // hidden it.
                tvDateInWords.setVisibility(View.VISIBLE);
                if (position > 0) { // Първата тренировка винаги показва датата. За следващите сравняваме деня, месеца и годината с предходната, за да скрием датата, ако съвпадат
                    // The list is sorted by date, so workouts on the same day sit next to each
                    // other, and a check against the previous row alone groups them under one
                    // header. For example, 18:00 and 10:00 on one day: 18:00 comes first and shows
                    // the header, while 10:00 hides it.
                    int currentWorkoutDay = DateUtils.getDay(workout.getDateTime());
                    int upperWorkoutDay = DateUtils.getDay(workouts.get(position - 1).getDateTime());

                    int currentWorkoutMonth = DateUtils.getMonth(workout.getDateTime());
                    int upperWorkoutMonth = DateUtils.getMonth(workouts.get(position - 1).getDateTime());

                    int currentWorkoutYear = DateUtils.getYear(workout.getDateTime());
                    int upperWorkoutYear = DateUtils.getYear(workouts.get(position - 1).getDateTime());

                    if (currentWorkoutDay == upperWorkoutDay && currentWorkoutMonth == upperWorkoutMonth && currentWorkoutYear == upperWorkoutYear) {
                        tvDateInWords.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onItemClick(Workout item, int position) {
                Bundle bundle = new Bundle();
                // Serialized with Gson so WorkoutDetailsFragment can rebuild the same object with
                // fromJson.
                bundle.putString("KEY_WORKOUT", new Gson().toJson(item));

                getNavController().navigate(R.id.workoutDetailsFragment, bundle);
            }

            @Override
            public int getLayoutResId() {
                return R.layout.view_workout;
            }

            @Override
            public boolean isDefaultSelected(Workout item, int position) {
                // No row starts selected, and the selection hooks below leave the views as bound.
                return false;
            }

            @Override
            public void setSelected(View view, int position) {

            }

            @Override
            public void setNotSelected(View view, int position) {

            }
        }.attachToRecyclerView(rvWorkouts);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_workouts;
    }

    @Override
    public String getTitle() {
        return "Тренировки";
    }
}
