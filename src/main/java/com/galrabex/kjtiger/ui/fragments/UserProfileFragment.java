/*
 * Lets the signed-in user change their display name and writes the whole user record back to the
 * "users" collection, keyed by email. OnFragmentCreated binds the views and fills them from
 * getUser(). The save listener then validates the name and disables the button while the write
 * runs. On success it shows a toast and navigates up; on failure it restores the old name and
 * shows an error. The camera icon only opens the profile-picture screen, so the picture is not
 * changed here.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galrabex.kjtiger.R;

public class UserProfileFragment extends BaseFragment {

    private ImageView ivProfilePic;
    private EditText etName;
    private TextView tvEmail;
    private TextView tvWrongPassOrEmail;
    private Button bSave;
    private ImageView ivSelectPic;

    private View.OnClickListener onTakePictureClick = view -> getNavController().navigate(R.id.takeProfilePictureFragment);

    private View.OnClickListener onSaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears any earlier error first, so a retry that succeeds does not leave the old
            // message on screen.
            setErrorLabel(tvWrongPassOrEmail, null);

            // Only truly empty text is rejected: a name of a single space is not empty and passes
            // on to the save.
            if (etName.getText().toString().isEmpty()) {
                setErrorLabel(tvWrongPassOrEmail, "Моля, въведете име.");
                return;
            }

            // Disabled so repeated taps cannot start overlapping writes. It is re-enabled only on
            // failure, because success leaves the screen.
            bSave.setEnabled(false);

            // The in-memory user gets the new name before the write; a failed write gives it back
            // the old name.
            String oldName = getUser().getName();
            getUser().setName(etName.getText().toString());


            // The document id is the email, and set replaces the whole document with getData(), so
            // every field of the user map is written, not just the name.
            getFireStore().collection("users").document(getUser().getEmail())
                    .set(getUser().getData())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(mContext, "Успещно редактиран профил", Toast.LENGTH_SHORT).show();

                                // The 1500 ms delay lets the toast show before going back, unless
                                // the screen was left meanwhile.
                                new Handler().postDelayed(() -> {
                                    if (isAdded()) getNavController().navigateUp();
                                }, 1500);
                            } else {
                                getUser().setName(oldName);
                                setErrorLabel(tvWrongPassOrEmail, "Грешка при редактиране на профил");
                                // Re-enabling lets the user retry with the same text still in
                                // etName.
                                bSave.setEnabled(true);
                            }
                        }
                    });
        }
    };

    @Override
    public void OnFragmentCreated(View view) {
        setToolbarVisible();
        setBottomMenuInvisible();

        ivProfilePic = view.findViewById(R.id.ivProfilePic);
        etName = view.findViewById(R.id.etName);
        tvEmail = view.findViewById(R.id.tvEmail);
        tvWrongPassOrEmail = view.findViewById(R.id.tvWrongPassOrEmail);
        bSave = view.findViewById(R.id.bSave);
        ivSelectPic = view.findViewById(R.id.ivSelectPic);

        bSave.setOnClickListener(onSaveClick);

        // The picture comes from the URL stored on the in-memory user.
        pictureDownload(ivProfilePic, getUser().getPhotoUrl());

        // Both fields are filled from the in-memory user, so after a failed save the restored old
        // name is what this screen shows next time.
        etName.setText(getUser().getName());
        tvEmail.setText(getUser().getEmail());

        ivSelectPic.setOnClickListener(onTakePictureClick);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_user_profile;
    }

    @Override
    public String getTitle() {
        return "Редактиране на профил";
    }

}
