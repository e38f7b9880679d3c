/*
 * Tests signing in. submit builds AuthenticationActivity, fills in the email and password fields
 * and clicks sign-in. With the right password, HomeActivity starts and the account's email becomes
 * the app's session token. With a wrong one, the screen stays open with the error shown and the
 * button enabled again.
 */
package com.telsatix.toolconnect.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Sign-in against the cloud stand-in: a known account opens the home screen, a wrong password does not. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest extends AppDriver {
    /**
     * Returns the screen so a test can check its fields after the click.
     */
    private static AuthenticationActivity submit(String email, String password) {
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        screen.emailField.setText(email);
        screen.passwordField.setText(password);
        screen.signInButton.performClick();
        return screen;
    }

    @Test
    public void signInOpensHome() throws Exception {
        account("ann@example.com");
        AuthenticationActivity screen = submit("ann@example.com", PASSWORD);
        next(HomeActivity.class);
        assertTrue(screen.accountRepository.isLoggedIn());
        // With this setup, the session token equals the signed-in email.
        assertEquals("ann@example.com", ((ToolConnectApplication) RuntimeEnvironment.getApplication()).getSessionToken());
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndStays() throws Exception {
        account("bob@example.com");
        AuthenticationActivity screen = submit("bob@example.com", "wrong");
        // The refusal arrives after the click, so the test waits for the error text to become
        // visible.
        waitFor(() -> screen.errorText.getVisibility() == View.VISIBLE);
        assertTrue(screen.errorText.getText().length() > 0);
        assertTrue(screen.signInButton.isEnabled());
        assertFalse(screen.accountRepository.isLoggedIn());
        // Null means the refused sign-in started no other activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
