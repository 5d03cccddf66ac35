/*
 * Stand-in for the result of a sign-in with the Firebase Authentication service (see FirebaseAuth).
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
