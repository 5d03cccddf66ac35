/*
 * Stand-in for a credential of the Firebase Authentication service (see EmailAuthProvider).
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
