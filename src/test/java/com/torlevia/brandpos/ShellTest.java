package com.torlevia.brandpos;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.torlevia.brandpos.network.core.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activation, login, unpair, menu, status strip and logout against the stand-in back-end. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AppTestSupport {

    @Test
    public void loginShowsTerminalRefusesWrongPinAndOpensMain() {
        SessionManager session = SessionManager.getInstance();
        session.setTerminalSecurityCode(TERMINAL);
        session.setTerminalRegistered(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView branch = login.findViewById(R.id.textBranchName);
        EditText username = login.findViewById(R.id.editUsername);
        idleUntil(() -> branch.getText().length() > 0);
        assertEquals("Central Till 1", ((TextView) login.findViewById(R.id.textTerminalName)).getText().toString());
        assertEquals(CASHIER, username.getText().toString());

        ((EditText) login.findViewById(R.id.editPassword)).setText("9999");
        login.findViewById(R.id.buttonLogin).performClick();
        TextView error = login.findViewById(R.id.textError);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().toString().contains("PIN"));
        assertFalse(session.isLoggedIn());

        ((EditText) login.findViewById(R.id.editPassword)).setText(PIN);
        login.findViewById(R.id.buttonLogin).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(session.getUserToken());
    }
}
