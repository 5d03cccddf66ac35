/*
 * Read-only profile screen that shows the user's email, name and picture, with actions to edit the
 * profile, change the password or sign out. Every action only navigates. Signing out first clears
 * the stored credentials.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrabex.kjtiger.R;
import com.galrabex.kjtiger.util.SharedPrefs;

public class ViewUserFragment extends BaseFragment {

    private Button bEdit;
    private TextView tvEmail;
    private TextView tvName;
    private TextView tvChangePass;
    private ImageView ivProfilePic;
    private TextView tvExit;

    private View.OnClickListener onExitClick = view -> {
        // Passing null clears the saved credentials before the screen is left.
        SharedPrefs.setUserCredentials(mContext, null);

        // With inclusive false, this pops every screen above the login destination if it is on the
        // back stack. The navigate call that follows opens the login screen in either case, which
        // also covers the case where nothing was popped.
        getNavController().popBackStack(R.id.loginFragment, false);
        getNavController().navigate(R.id.loginFragment);
    };

    private View.OnClickListener onEditClick = view -> getNavController().navigate(R.id.userProfileFragment);

    private View.OnClickListener onChangePassClick = view -> getNavController().navigate(R.id.changePasswordFragment);

    @Override
    public void OnFragmentCreated(View view) {
        setToolbarVisible();
        setBottomMenuVisible();

        bEdit = view.findViewById(R.id.bEdit);
        tvEmail = view.findViewById(R.id.tvEmail);
        tvName = view.findViewById(R.id.tvName);
        tvChangePass = view.findViewById(R.id.tvChangePass);
        ivProfilePic = view.findViewById(R.id.ivProfilePic);
        tvExit = view.findViewById(R.id.tvExit);

        // The texts are read once from getUser() when the view is created.
        tvEmail.setText(getUser().getEmail());
        tvName.setText(getUser().getName());

        bEdit.setOnClickListener(onEditClick);
        tvExit.setOnClickListener(onExitClick);
        tvChangePass.setOnClickListener(onChangePassClick);

        // The picture is loaded from the user's stored URL, the same way the edit screen loads it.
        pictureDownload(ivProfilePic, getUser().getPhotoUrl());
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_view_user;
    }

    @Override
    public String getTitle() {
        return "Профил";
    }

}
