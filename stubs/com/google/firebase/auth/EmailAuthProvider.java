/*
 * Stand-in for the email and password sign-in of the Firebase Authentication service (see FirebaseAuth).
 */
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
