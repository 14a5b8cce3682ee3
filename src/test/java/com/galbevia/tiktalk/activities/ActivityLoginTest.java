/*
 * Drives the login screen against the Parse backend. logIn creates a fresh account, signs out,
 * types its e-mail with the given password and taps login, then returns the activity for each test
 * to inspect. The right password must finish the screen, start TabsActivity, set the "status" flag
 * in SHAREDPREF and leave the user signed in. A wrong one must show the error in a MaterialDialog,
 * start nothing and leave nobody signed in, and the register link must still open RegisterActivity
 * afterwards.
 */
package com.galbevia.tiktalk.activities;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galbevia.tiktalk.AppTest;
import com.galbevia.tiktalk.R;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityLoginTest extends AppTest {

    private ActivityLogin logIn(String password) throws Exception {
        String email = signUp("Asha").getEmail();
        // Signing up also signs the user in, so the user is logged out first; otherwise each test
        // would begin with a current user already set, and the failing case could not check that
        // nobody is signed in.
        ParseUser.logOut();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    @Test
    public void rightPasswordOpensTabs() throws Exception {
        ActivityLogin login = logIn("secret");
        // The login result comes back through the SDK's callbacks on the main looper, so the
        // looper is run until the activity finishes.
        await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.getSharedPreferences("SHAREDPREF", 0).getBoolean("status", false));
        assertEquals("Asha", ParseUser.getCurrentUser().getString("name"));
    }

    @Test
    public void wrongPasswordSaysWhyThenRegisterIsOpen() throws Exception {
        ActivityLogin login = logIn("wrong");
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String said = dialog.getContentView().getText().toString();
        assertTrue(said, said.startsWith("Log-in failed: Invalid username/password"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        // The error dialog is dismissed before the register link is tapped, as a user would do.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        login.findViewById(R.id.textViewRegister).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }
}
