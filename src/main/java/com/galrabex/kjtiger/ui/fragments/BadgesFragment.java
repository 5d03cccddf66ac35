/*
 * Shows the badges screen: when the user has any badge, the first-workout badge view is made
 * visible; otherwise the no-badge panel is.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import com.galrabex.kjtiger.R;
import com.galrabex.kjtiger.ui.component.BadgeView;

public class BadgesFragment extends BaseFragment {
    private BadgeView bvFirstWorkout;
    private RelativeLayout rlNoBadge;

    @Override
    public void OnFragmentCreated(View mView) {
        setToolbarVisible();

        rlNoBadge = mView.findViewById(R.id.rlNoBadge);
        bvFirstWorkout = mView.findViewById(R.id.bvFirstWorkout);

        // Only whether the list is empty is checked, so any badge at all reveals the first-workout
        // badge.
        if (!getUser().getBadges().isEmpty()) {
            bvFirstWorkout.setVisibility(View.VISIBLE);
        } else {
            rlNoBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_badges;
    }

    @Override
    public String getTitle() {
        return "Значки";
    }
}
