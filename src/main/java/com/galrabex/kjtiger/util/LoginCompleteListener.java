/*
 * Receives the User once a login has completed.
 */
package com.galrabex.kjtiger.util;

import com.galrabex.kjtiger.model.User;

public interface LoginCompleteListener {
    void onLoginComplete(User user);
}
