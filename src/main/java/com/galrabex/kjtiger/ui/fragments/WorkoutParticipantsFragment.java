/*
 * Lists the name and photo of each participant of a workout that arrives as JSON under
 * "KEY_WORKOUT". The list is taken from that copy alone, with no Firestore query, so it shows the
 * participants as the sending screen serialized them. Rows ignore taps and are never shown as
 * selected.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galrabex.kjtiger.R;
import com.galrabex.kjtiger.adapter.GenericRecyclerViewAdapter;
import com.galrabex.kjtiger.model.Participant;
import com.galrabex.kjtiger.model.Workout;

import java.util.List;

public class WorkoutParticipantsFragment extends BaseFragment {

    private RecyclerView rvParticipants;

    @Override
    public void OnFragmentCreated(View view) {
        setToolbarVisible();
        setBottomMenuInvisible();

        rvParticipants = view.findViewById(R.id.rvParticipants);

        // A missing bundle or key, or JSON that parses to null, leaves the RecyclerView without an
        // adapter, so the screen stays empty.
        if (mBundle != null && mBundle.containsKey("KEY_WORKOUT")) {
            Workout workout = new Gson().fromJson(mBundle.getString("KEY_WORKOUT"), Workout.class);

            if (workout != null) {
                setRecyclerView(workout.getParticipants());
            }
        }
    }

    private void setRecyclerView(List<Participant> participants) {
        // An anonymous adapter is built and attached in one step. Each row binds a participant's
        // photo URL and name into view_participant.
        new GenericRecyclerViewAdapter<Participant>(mContext, participants) {
            @Override
            public void onBindData(Participant participant, int position, View view) {
                ImageView ivPhoto = view.findViewById(R.id.ivPicture);
                TextView tvName = view.findViewById(R.id.tvParticipantName);

                pictureDownload(ivPhoto, participant.getPhoto());
                tvName.setText(participant.getName());
            }

            @Override
            public void onItemClick(Participant item, int position) {

            }

            @Override
            public int getLayoutResId() {
                return R.layout.view_participant;
            }

            @Override
            public boolean isDefaultSelected(Participant item, int position) {
                // No row starts out selected, which is why both selection hooks below are empty.
                return false;
            }

            @Override
            public void setSelected(View view, int position) {

            }

            @Override
            public void setNotSelected(View view, int position) {

            }
        }.attachToRecyclerView(rvParticipants);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_workout_participants;
    }

    @Override
    public String getTitle() {
        return "Участници";
    }
}
