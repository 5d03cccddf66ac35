/*
 * Registers a new account. It checks the three fields, creates the Firebase Auth user, then writes
 * a users document keyed by the email with a fresh User's map. On success it shows a dialog whose
 * button goes back up to the previous screen. The second call starts only inside the first one's
 * listener, so the document is written only once the auth account exists. The register button is
 * disabled while the calls run and is enabled again on either failure.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrabex.kjtiger.R;
import com.galrabex.kjtiger.model.User;
import com.galrabex.kjtiger.ui.dialog.MessageDialog;
import com.galrabex.kjtiger.util.StringUtils;

public class RegisterFragment extends BaseFragment {

    private EditText etName, etEmail, etPassword;
    private Button bRegister;
    private TextView tvWrongPassOrEmail, tvSignIn;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_register;
    }

    /**
     * Goes back up the navigation graph, as the success dialog's button also does.
     */
    private View.OnClickListener onSignInClick = view -> getNavController().navigateUp();

    private View.OnClickListener onRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears the message from an earlier attempt before this one is checked.
            setErrorLabel(tvWrongPassOrEmail, null);

            final String name = etName.getText().toString();
            final String email = etEmail.getText().toString();
            final String pass = etPassword.getText().toString();

            // Password strength is not checked here. A password that Firebase Auth rejects ends in
            // the failure branch below.
            if (name.isEmpty() || email.isEmpty() || pass.isEmpty()) {
                setErrorLabel(tvWrongPassOrEmail, "Моля, попълнете всички полета.");
                return;
            }

            if (!StringUtils.isValidEmail(email)) {
                setErrorLabel(tvWrongPassOrEmail, "Невалиден имейл.");
                return;
            }

            // Disabled so a second tap cannot start another registration while the calls run.
            // After success it stays disabled until the screen is left.
            bRegister.setEnabled(false);

            getFirebaseAuth().createUserWithEmailAndPassword(email, pass).addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    bRegister.setEnabled(true);
                    setErrorLabel(tvWrongPassOrEmail, "Грешка при регистрация или вече регистриран имейл.");
                    return;
                }
                // The document id is the email exactly as typed, the same value that getData
                // stores under email.
                getFireStore().collection("users").document(email).set(new User(email, name).getData())
                        .addOnCompleteListener(userTask -> {
                            if (userTask.isSuccessful()) {
                                MessageDialog dialog = new MessageDialog();
                                dialog.setTitle("Успешна регистрация")
                                        .setMessage("Вече можете да влезете с вашия имейл и парола.")
                                        .setButtonText("ДОБРЕ")
                                        .setButtonOnClickListener(okView -> {
                                            // The dialog is dismissed before navigating, so it
                                            // does not stay over the login screen.
                                            dialog.dismiss();
                                            getNavController().navigateUp();
                                        })
                                        .show(mContext);
                            } else {
                                bRegister.setEnabled(true);
                                setErrorLabel(tvWrongPassOrEmail, "Грешка при регистрация.");
                            }
                        });
            });
        }
    };

    @Override
    public void OnFragmentCreated(View v) {
        // Hides the toolbar and bottom menu, then binds the views before attaching the listeners
        // that read those fields on click.
        setToolbarInvisible();
        setBottomMenuInvisible();

        etName = v.findViewById(R.id.etName);
        etEmail = v.findViewById(R.id.etEmail);
        etPassword = v.findViewById(R.id.etPassword);
        bRegister = v.findViewById(R.id.bRegister);
        tvWrongPassOrEmail = v.findViewById(R.id.tvWrongPassOrEmail);
        tvSignIn = v.findViewById(R.id.tvSignIn);

        bRegister.setOnClickListener(onRegisterClick);
        tvSignIn.setOnClickListener(onSignInClick);
    }
}
