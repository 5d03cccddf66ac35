/*
 * Lets the signed-in user change their password. The save click validates the three fields
 * locally, then re-authenticates with the account email and the old password, and updates to the
 * new password only if that succeeds. The save button is disabled while the request runs and
 * re-enabled only on failure. On success the screen shows a toast and navigates back.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.galrabex.kjtiger.R;

public class ChangePasswordFragment extends BaseFragment {

    private TextView tvWrongPassOrEmail;
    private Button bSave;
    private EditText etConfirmPassword, etNewPassword, etOldPassword;

    private View.OnClickListener onSaveClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Clears the message from any previous attempt before validating again.
            setErrorLabel(tvWrongPassOrEmail, null);

            final String oldPass = etOldPassword.getText().toString();
            String newPass = etNewPassword.getText().toString();
            String confirmPass = etConfirmPassword.getText().toString();

            // Checks run in a fixed order: empty fields, then a confirmation mismatch, then an
            // unchanged password, and the first failure stops the click. For example, old "a", new
            // "b" and confirm "c" fails on confirmation and never reaches the equality check.
            if (oldPass.isEmpty() || newPass.isEmpty() || confirmPass.isEmpty()) {
                setErrorLabel(tvWrongPassOrEmail, "Моля, попълнете всички полета.");
                return;
            }

            if (newPass.compareTo(confirmPass) != 0) {
                setErrorLabel(tvWrongPassOrEmail, "Грешка при потвърждение на парола.");
                return;
            }
            if (newPass.compareTo(oldPass) == 0) {
                setErrorLabel(tvWrongPassOrEmail, "Старата и новата парола съвпадат.");
                return;
            }

            // Disabled so repeated taps cannot start parallel requests while one is pending.
            bSave.setEnabled(false);

            FirebaseUser user = getFirebaseAuth().getCurrentUser();
            // Firebase needs a recent sign-in before updatePassword, so a credential built from
            // the account email and the typed old password refreshes it first. onSuccessTask
            // starts the update only after that succeeds. As a result, a wrong old password and a
            // failed update both arrive at the single listener below as one failed task.
            user.reauthenticate(EmailAuthProvider.getCredential(user.getEmail(), oldPass))
                    .onSuccessTask(reauthenticated -> user.updatePassword(newPass))
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            if (task.isSuccessful()) {
                                Toast.makeText(mContext, "Успешно променена парола", Toast.LENGTH_SHORT).show();
                                getNavController().navigateUp();
                            } else {
                                setErrorLabel(tvWrongPassOrEmail, "Грешка при промяна на парола");
                                bSave.setEnabled(true);
                            }
                        }
                    });
        }
    };

    @Override
    public String getTitle() {
        return "Смяна на парола";
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_change_password;
    }

    @Override
    public void OnFragmentCreated(View view) {
        // This screen shows the toolbar for its title but hides the bottom menu.
        setToolbarVisible();
        setBottomMenuInvisible();

        tvWrongPassOrEmail = view.findViewById(R.id.tvWrongPassOrEmail);
        bSave = view.findViewById(R.id.bSave);
        etConfirmPassword = view.findViewById(R.id.etConfirmPassword);
        etNewPassword = view.findViewById(R.id.etNewPassword);
        etOldPassword = view.findViewById(R.id.etOldPassword);

        bSave.setOnClickListener(onSaveClick);

    }


}
