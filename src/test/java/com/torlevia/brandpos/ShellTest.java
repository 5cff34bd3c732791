/*
 * Tests activation, login, unpairing, the section menu, the status strip and logout with
 * Robolectric against the test server, setting up the SessionManager singleton directly where a
 * test must skip earlier screens. Screen changes are checked through the shadow's started-activity
 * queue, and outcomes through server state: terminal registration, cashier tokens, order counts
 * and recorded requests. The helpers find the menu sheet and section fragments by tag, walk the
 * menu's column layout, and read date ranges out of recorded request bodies.
 */
package com.torlevia.brandpos;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.torlevia.brandpos.help.ui.AboutFragment;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.reports.ui.StatementsFragment;
import com.torlevia.brandpos.ui.MainSection;
import com.torlevia.brandpos.ui.MenuBottomSheetDialogFragment;
import com.torlevia.brandpos.ui.PeriodMenuBarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activation, login, unpair, menu, status strip and logout against the stand-in back-end. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AppTestSupport {

    @Test
    public void loginShowsTerminalRefusesWrongPinAndOpensMain() {
        SessionManager session = SessionManager.getInstance();
        // A stored code marked as registered lets LoginActivity open without the activation step.
        session.setTerminalSecurityCode(TERMINAL);
        session.setTerminalRegistered(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView branch = login.findViewById(R.id.textBranchName);
        EditText username = login.findViewById(R.id.editUsername);
        // The branch name comes from a server reply, so the test waits for it before reading the
        // terminal name.
        idleUntil(() -> branch.getText().length() > 0);
        assertEquals("Central Till 1", ((TextView) login.findViewById(R.id.textTerminalName)).getText().toString());
        // The username field is prefilled with the cashier's name.
        assertEquals(CASHIER, username.getText().toString());

        ((EditText) login.findViewById(R.id.editPassword)).setText("9999");
        login.findViewById(R.id.buttonLogin).performClick();
        TextView error = login.findViewById(R.id.textError);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        // A wrong PIN shows an error mentioning the PIN and does not log the session in.
        assertTrue(error.getText().toString().contains("PIN"));
        assertFalse(session.isLoggedIn());

        ((EditText) login.findViewById(R.id.editPassword)).setText(PIN);
        login.findViewById(R.id.buttonLogin).performClick();
        // peekNextStartedActivity leaves the intent queued, so the later getNextStartedActivity
        // still returns it.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(session.getUserToken());
    }

    @Test
    public void unknownTerminalGetsFormAndASeededCodeRegistersIt() {
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        EditText code = activity.findViewById(R.id.editActivationCode);
        TextView error = activity.findViewById(R.id.textError);
        // With no stored code, the form appears only after the server has been asked about this
        // terminal.
        idleUntil(() -> code.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.buttonActivate).performClick();
        // An empty code is refused without idling the looper, so the check runs before any request
        // is made.
        assertEquals(activity.getString(R.string.activation_error_required), error.getText().toString());

        code.setText("POS-1002");
        activity.findViewById(R.id.buttonActivate).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server stamps a registration time on the terminal it registers.
        assertFalse(server.state().terminal("POS-1002").registrationTime.isEmpty());
        assertTrue(SessionManager.getInstance().isTerminalRegistered());
    }

    @Test
    public void knownUnregisteredTerminalIsRegisteredWithoutAsking() {
        // A stored code the server knows but has not registered is registered at once, so the code
        // field stays hidden.
        SessionManager.getInstance().setTerminalSecurityCode("POS-1002");
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.editActivationCode).getVisibility());
        // The terminal name is taken from the server's record for that code.
        assertEquals("Central Till 2", SessionManager.getInstance().getTerminalName());
    }

    @Test
    public void unpairClearsRegistrationAndReturnsToActivation() {
        SessionManager session = SessionManager.getInstance();
        session.setTerminalSecurityCode(TERMINAL);
        session.setTerminalRegistered(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonUnpair).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Unpairing only happens after the confirmation dialog's positive button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(session.isTerminalRegistered());
        assertNull(session.getTerminalSecurityCode());
        assertEquals(ActivationActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuListsSectionsByGroupAndSwapsBarAndContent() {
        MainActivity main = startMain();
        main.findViewById(R.id.buttonMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout columns = menu(main).requireView().findViewById(R.id.menuColumns);
        // The menu has one column per section group.
        assertEquals(MainSection.Group.values().length, columns.getChildCount());
        int buttons = 0;
        for (int i = 0; i < columns.getChildCount(); i++) {
            // Each column's first child is its header, so one is subtracted per column; the sum
            // equals the number of sections, so each section has one button.
            buttons += ((ViewGroup) columns.getChildAt(i)).getChildCount() - 1;
        }
        assertEquals(MainSection.values().length, buttons);

        clickMenuButton(columns, main.getString(R.string.menu_statements));
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a section dismisses the menu sheet, so its tag no longer finds a fragment.
        assertNull(menu(main));
        assertTrue(content(main, MainSection.STATEMENTS) instanceof StatementsFragment);
        // Statements brings its own period bar into the menu bar container as well as its content.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menuBarContainer)
                instanceof PeriodMenuBarFragment);
        main.findViewById(R.id.buttonPeriod1).performClick();
        // The period bar's second choice, six hours, reaches the statements as their range.
        idleUntil(() -> requests("GetTransactions").stream().anyMatch(r -> rangeHours(r) == 6));

        showSection(main, MainSection.ABOUT);
        // Showing another section replaces the content fragment, so the statements fragment is
        // gone on the next line.
        assertTrue(content(main, MainSection.ABOUT) instanceof AboutFragment);
        assertNull(content(main, MainSection.STATEMENTS));
    }

    @Test
    public void statusStripShowsCashierAndPollsWhileShown() {
        MainActivity main = startMain();
        TextView tickets = main.findViewById(R.id.textStatusTickets);
        // The ticket count shows a dash until the first status reply arrives.
        idleUntil(() -> !"—".equals(tickets.getText().toString()));
        assertEquals("anna (101)", text(main, R.id.textStatusUser));
        assertEquals("3", tickets.getText().toString());
        assertEquals("250 (EUR)", text(main, R.id.textStatusBalance));
        assertTrue(text(main, R.id.textStatusCredits).startsWith("1,000 ("));
        assertEquals("EUR", SessionManager.getInstance().getCashierCurrencyCode());

        // The server's count changes behind the app's back, so only a new poll can show it.
        server.state().cashierByName(CASHIER).orderCount = 7;
        // Moving the looper clock 30 s forward runs any poll scheduled within that span; the test
        // then waits for its reply.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        idleUntil(() -> "7".equals(tickets.getText().toString()));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndReturnsToLogin() {
        MainActivity main = startMain();
        String token = SessionManager.getInstance().getUserToken();
        main.findViewById(R.id.buttonMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        menu(main).requireView().findViewById(R.id.buttonMenuLogout).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // After logout the server no longer maps the old token to a cashier.
        assertNull(server.state().cashierByToken(token));
    }

    private static Fragment menu(MainActivity main) {
        // Returns null once the menu sheet has been dismissed.
        return main.getSupportFragmentManager().findFragmentByTag(MenuBottomSheetDialogFragment.TAG);
    }

    private static Fragment content(MainActivity main, MainSection section) {
        return main.getSupportFragmentManager().findFragmentByTag(section.name());
    }

    private static void clickMenuButton(ViewGroup columns, String title) {
        for (int i = 0; i < columns.getChildCount(); i++) {
            ViewGroup column = (ViewGroup) columns.getChildAt(i);
            // Starts at 1 to skip the column's header; every other child is cast to Button.
            for (int j = 1; j < column.getChildCount(); j++) {
                Button button = (Button) column.getChildAt(j);
                if (title.contentEquals(button.getText())) {
                    button.performClick();
                    return;
                }
            }
        }
        // Fails the test when no button carries the title.
        throw new AssertionError("no menu button " + title);
    }

    private List<Request> requests(String pathEnd) {
        List<Request> found = new ArrayList<>();
        for (Request request : server.requests()) {
            // Matches on the end of the path only, so whatever prefix the request path has is
            // ignored.
            if (request.path().endsWith(pathEnd)) found.add(request);
        }
        return found;
    }

    private static long rangeHours(Request request) {
        JsonObject filter = request.body().getAsJsonObject("filter");
        // Both dates are parsed as ISO local date-times and the gap is truncated to whole hours,
        // so a range from 06:00 to 12:00 gives 6; a missing filter or date throws.
        return Duration.between(LocalDateTime.parse(filter.get("fromDate").getAsString()),
                LocalDateTime.parse(filter.get("toDate").getAsString())).toHours();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
