/*
 * Saves the login credentials as Gson JSON under one key of a private preferences file.
 */
package com.galrabex.kjtiger.util;

import android.content.Context;

import com.galrabex.kjtiger.model.UserCredentials;
import com.google.gson.Gson;

public class SharedPrefs {
    private static final String PREFS_NAME = "kjtiger_prefs";
    private static final String KEY_USER_CREDENTIALS = "KEY_USER_CREDENTIALS";

    /**
     * Stores the credentials as JSON; null removes them (log out).
     */
    public static void setUserCredentials(Context context, UserCredentials credentials) {
        // Gson writes both private fields, email and password. Putting null removes the key, and
        // apply writes to disk in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER_CREDENTIALS, credentials != null ? new Gson().toJson(credentials) : null)
                .apply();
    }
}
