/*
 * Sends a Firebase password-reset email to the typed address after checking that it is non-empty
 * and valid under StringUtils.isValidEmail. On success it shows a toast and returns to the
 * previous screen two seconds later. On failure it re-enables the send button and shows an error.
 * The sign-in link just navigates back, and the screen hides both the toolbar and the bottom menu.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galrabex.kjtiger.R;
import com.galrabex.kjtiger.util.StringUtils;

public class ForgotPasswordFragment extends BaseFragment {

    private Button bSend;
    private EditText etEmail;
    private TextView tvWrongPassOrEmail, tvSignIn;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_forgot_password;
    }

    private View.OnClickListener onSignInClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getNavController().navigateUp();
        }
    };

    private View.OnClickListener onSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setErrorLabel(tvWrongPassOrEmail, null);

            String email = etEmail.getText().toString();

            // The empty check comes first so a blank field gets its own message instead of the
            // invalid-email one.
            if (email.isEmpty()) {
                setErrorLabel(tvWrongPassOrEmail, "Моля, въведете вашият имейл.");
                return;
            }

            if (!StringUtils.isValidEmail(email)) {
                setErrorLabel(tvWrongPassOrEmail, "Невалиден имейл.");
                return;
            }

            // Stays disabled on success, so no second email can be requested during the delay
            // before leaving.
            bSend.setEnabled(false);

            // Sets the language Firebase uses for the reset email before the request is made.
            getFirebaseAuth().setLanguageCode("bg");
            getFirebaseAuth().sendPasswordResetEmail(email)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            if (task.isSuccessful()) {
                                Toast.makeText(mContext, "Изпратихме ви мейл за ресет на парола.", Toast.LENGTH_SHORT).show();
                                // The 2000 ms delay gives the toast time to be read before
                                // leaving. isAdded skips navigation if the fragment has been
                                // removed in the meantime.
                                new Handler().postDelayed(() -> {
                                    if (isAdded()) getNavController().navigateUp();
                                }, 2000);
                            } else {
                                // The same message covers every failure, including an address with
                                // no account.
                                bSend.setEnabled (true);
                                setErrorLabel(tvWrongPassOrEmail, "Грешка при изпращане на имейл за ресет на парола или несъществуващ имейл.");
                            }

                        }
                    });
        }
    };

    @Override
    public void OnFragmentCreated(View v) {
        setToolbarInvisible();
        setBottomMenuInvisible();

        bSend = v.findViewById(R.id.bSend);
        etEmail = v.findViewById(R.id.etEmail);
        tvWrongPassOrEmail = v.findViewById(R.id.tvWrongPassOrEmail);
        tvSignIn = v.findViewById(R.id.tvSignIn);

        bSend.setOnClickListener(onSendClick);
        tvSignIn.setOnClickListener(onSignInClick);
    }


}
