/*
 * Stand-in for the Firebase Authentication service, which is not served here: email and password
 * accounts kept in memory in this process. Results come as Tasks, whose listeners run on the main
 * thread.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;
    private String languageCode;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        passwords.put(email, password);
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!password.equals(passwords.get(email))) {
            return Tasks.forException(new Exception("The email or the password is wrong."));
        }
        FirebaseUser user = new FirebaseUser(this, email);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The language of the mails that the service would send. */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /** Succeeds for a known account; this stand-in sends no mail. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!passwords.containsKey(email)) {
            return Tasks.forException(new Exception("There is no user with this email."));
        }
        return Tasks.forResult(null);
    }

    boolean isPassword(String email, String password) {
        return password.equals(passwords.get(email));
    }

    void setPassword(String email, String password) {
        passwords.put(email, password);
    }
}
