/*
 * Email and password that SharedPrefs serializes with Gson by field name.
 */
package com.galrabex.kjtiger.model;

public class UserCredentials {
    private String email;
    private String password;

    public UserCredentials(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
