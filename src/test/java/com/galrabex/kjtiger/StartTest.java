/*
 * Checks the screen shown before anyone signs in: the login destination, its field hints and link
 * texts, and that the bottom menu and toolbar are hidden.
 */
package com.galrabex.kjtiger;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startsOnTheLoginScreen() {
        assertEquals(R.id.loginFragment, destination());
        assertEquals("Имейл", ((android.widget.EditText) view(R.id.etEmail)).getHint().toString());
        assertEquals("Парола", ((android.widget.EditText) view(R.id.etPassword)).getHint().toString());
        assertEquals("ВХОД", text(R.id.bLogin));
        assertEquals("Регистрация", text(R.id.tvRegister));
        assertEquals("Забравена парола?", text(R.id.tvForgotPassword));
        // Both are looked up on the activity because they sit outside the login screen.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomNavigation).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
