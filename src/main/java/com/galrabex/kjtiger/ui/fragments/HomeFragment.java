/*
 * Shows the app user's name, points and circular profile picture. Tapping the picture, points or
 * prize area opens the profile, workouts or badges screen. A countdown timer started when the view
 * is built keeps re-reading the points from the host's user. onDestroyView cancels the timer.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrabex.kjtiger.R;

public class HomeFragment extends BaseFragment {


    private ImageView ivProfilePic;
    private TextView tvName, tvPoints;
    private RelativeLayout rlPoints, rlPrize;
    // Refreshes the displayed points every two seconds.
    private CountDownTimer timer = new CountDownTimer(900000000, 2000) {

        public void onTick(long millisUntilFinished) {
            tvPoints.setText(String.valueOf(getUser().getPoints()));
        }

        public void onFinish() {

        }
    };

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_home;
    }

    private View.OnClickListener onProfileClick = view -> getNavController().navigate(R.id.viewUserFragment);

    private View.OnClickListener onBadgesClick = view -> getNavController().navigate(R.id.badgesFragment);

    private View.OnClickListener onWorkoutsClick = view -> getNavController().navigate(R.id.workoutsFragment);


    @Override
    public void OnFragmentCreated(View view) {
        setToolbarInvisible();
        setBottomMenuVisible();

        ivProfilePic = view.findViewById(R.id.ivProfilePic);
        tvName = view.findViewById(R.id.tvName);
        tvPoints = view.findViewById(R.id.tvPoints);
        rlPoints = view.findViewById(R.id.rlPoints);
        rlPrize = view.findViewById(R.id.rlPrize);

        // Reads the user from the host activity, so that user must already be loaded before this
        // screen is built.
        tvName.setText(getUser().getName());
        tvPoints.setText(String.valueOf(getUser().getPoints()));
        pictureDownload(ivProfilePic, getUser().getPhotoUrl());
        timer.start();
        ivProfilePic.setOnClickListener(onProfileClick);
        rlPoints.setOnClickListener(onWorkoutsClick);
        rlPrize.setOnClickListener(onBadgesClick);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled here because onTick writes to tvPoints, which belongs to the view being
        // destroyed.
        timer.cancel();
    }


}
