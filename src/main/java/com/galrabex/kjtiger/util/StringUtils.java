/*
 * Matches an email against Android's pattern; null counts as invalid.
 */
package com.galrabex.kjtiger.util;

import android.util.Patterns;

public class StringUtils {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
