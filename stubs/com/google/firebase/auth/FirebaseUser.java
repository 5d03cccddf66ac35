/*
 * Stand-in for a signed-in user of the Firebase Authentication service (see FirebaseAuth).
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String email;

    FirebaseUser(FirebaseAuth auth, String email) {
        this.auth = auth;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** Succeeds when the credential is this user's email and password. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        if (!email.equals(credential.email) || !auth.isPassword(email, credential.password)) {
            return Tasks.forException(new Exception("The password is invalid."));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String password) {
        auth.setPassword(email, password);
        return Tasks.forResult(null);
    }
}
