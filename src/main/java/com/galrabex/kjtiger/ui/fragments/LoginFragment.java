/*
 * Signs a user in with email and password through Firebase Auth. After a successful sign-in it
 * saves the credentials, hands the Firebase user to the host activity, and waits for the host to
 * report the app user. It then switches the menu and navigates by role: instructors go to
 * workouts, everyone else to home. A failed sign-in re-enables the button and shows an error. The
 * register and forgot-password links navigate to their screens.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.galrabex.kjtiger.R;
import com.galrabex.kjtiger.model.UserCredentials;
import com.galrabex.kjtiger.ui.MainActivity;
import com.galrabex.kjtiger.util.SharedPrefs;

public class LoginFragment extends BaseFragment {

    private TextView tvRegister, tvForgotPassword, tvWrongPassOrEmail;
    private EditText etEmail, etPassword;
    private Button bLogin;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_login;
    }

    private View.OnClickListener onForgotPasswordClick = view -> {
        getNavController().navigate(R.id.forgotPasswordFragment);
    };

    private View.OnClickListener onRegisterClick = view -> {
        getNavController().navigate(R.id.registerFragment);
    };

    private View.OnClickListener onLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setErrorLabel(tvWrongPassOrEmail, null);

            final String email = etEmail.getText().toString();
            final String pass = etPassword.getText().toString();

            // Only checks that both fields are filled; the email format and whether the password
            // is correct are left to Firebase.
            boolean fieldsFilled = !email.isEmpty() && !pass.isEmpty();
            if (!fieldsFilled) {
                setErrorLabel(tvWrongPassOrEmail, "Моля, въведете имейл и парола.");
                return;
            }

            tvWrongPassOrEmail.setVisibility(View.INVISIBLE);
            // Disabled so repeated taps cannot start parallel sign-ins; only the failure branch
            // re-enables it, because success navigates away.
            bLogin.setEnabled(false);

            getFirebaseAuth().signInWithEmailAndPassword(email, pass)
                    .addOnCompleteListener((Activity) mContext, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {

                            if (task.isSuccessful()) {
                                // Saved only after Firebase accepts the credentials, so stored
                                // credentials have signed in successfully at least once.
                                SharedPrefs.setUserCredentials(mContext, new UserCredentials(email, pass));
                                FirebaseUser user = getFirebaseAuth().getCurrentUser();
                                // The callback runs once the host has turned the Firebase user
                                // into the app user. u.isInstructor() then decides both the menu
                                // set on the activity and the screen shown next.
                                setFireBaseUser(user, u -> {
                                    if (u.isInstructor()) {
                                        ((MainActivity) mContext).setInstructor();
                                        getNavController().navigate(R.id.workoutsFragment);
                                    } else {
                                        ((MainActivity) mContext).setUserMenu();
                                        getNavController().navigate(R.id.homeFragment);
                                    }
                                });

                            } else {
                                bLogin.setEnabled(true);
                                setErrorLabel(tvWrongPassOrEmail, "Грешен имейл или паролата.");
                                tvWrongPassOrEmail.setVisibility(View.VISIBLE);
                            }

                        }
                    });
        }
    };


    @Override
    public void OnFragmentCreated(View v) {
        setToolbarInvisible();
        setBottomMenuInvisible();

        etEmail = v.findViewById(R.id.etEmail);
        etPassword = v.findViewById(R.id.etPassword);
        bLogin = v.findViewById(R.id.bLogin);
        tvRegister = v.findViewById(R.id.tvRegister);
        tvWrongPassOrEmail = v.findViewById(R.id.tvWrongPassOrEmail);
        tvForgotPassword = v.findViewById(R.id.tvForgotPassword);

        tvRegister.setOnClickListener(onRegisterClick);
        bLogin.setOnClickListener(onLoginClick);
        tvForgotPassword.setOnClickListener(onForgotPasswordClick);


    }


}
