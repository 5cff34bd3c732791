/*
 * Drives the help-menu screens of the main activity under Robolectric and checks what each one
 * sent by reading the test server's recorded state. Each test opens a section with showSection,
 * fills the shared input ids (inputActionOne to inputActionThree) and clicks a button. It then
 * polls with idleUntil until the form clears or a status appears, rather than asserting right
 * after the click. The help() helper returns the call-me and log entries the server kept.
 * server.state() also lets a test log the session out or read a cashier's stored PIN, so the
 * assertions check the server side and not only the UI.
 */
package com.torlevia.brandpos;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sunmi.peripheral.printer.SunmiPrinterService;
import com.torlevia.brandpos.actions.printing.ActionReceiptMapper;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.response.PrintableResponse;
import com.torlevia.brandpos.printing.domain.ReceiptType;
import com.torlevia.brandpos.printing.template.ReceiptTemplateLoader;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.torlevia.brandpos.ui.MainSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import standin.HelpRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Support, send error file, call me, refresh, change PIN, about and the placeholder products. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest extends AppTestSupport {

    @Test
    public void supportSendsCallMeAndLogAndKeepsTheMessageOnError() {
        // The support section has one message field and two buttons: the primary sends a call-me,
        // the secondary sends a log. Each clears the field once it succeeds, and the waits below
        // key on that.
        View v = showSection(startMain(), MainSection.SUPPORT).requireView();
        EditText message = v.findViewById(R.id.inputActionOne);
        message.setText(" Printer jams ");
        v.findViewById(R.id.buttonActionPrimary).performClick();
        idleUntil(() -> message.length() == 0);
        message.setText("Screen flickers");
        v.findViewById(R.id.buttonActionSecondary).performClick();
        idleUntil(() -> message.length() == 0);
        // The text was typed as " Printer jams " but arrives without its outer spaces, so the
        // message is trimmed before it is sent.
        assertEquals("Printer jams", help().callMe.get(0).get("message").getAsString());
        assertEquals("Screen flickers", help().logs.get(0).get("message").getAsString());

        // Logging the cashier's token out on the server makes the next send fail. The field keeps
        // "Still jams" so it can be sent again, and the log count stays at the one entry from
        // before.
        server.state().logout(SessionManager.getInstance().getUserToken());
        message.setText("Still jams");
        v.findViewById(R.id.buttonActionSecondary).performClick();
        TextView status = v.findViewById(R.id.textActionStatus);
        idleUntil(() -> status.getText().toString().startsWith("Error: "));
        assertEquals("Still jams", message.getText().toString());
        assertEquals(1, help().logs.size());
    }

    @Test
    public void sendErrorFileSendsCommentAndTerminalDetails() {
        MainActivity main = startMain();
        // The terminal name reaches SessionManager only after start. Without this wait, the
        // Terminal line of the error file could be built from an empty name.
        idleUntil(() -> !SessionManager.getInstance().getTerminalName().isEmpty());
        View v = showSection(main, MainSection.SEND_ERROR_FILE).requireView();
        EditText comment = v.findViewById(R.id.inputActionOne);
        comment.setText("Receipt cut off");
        v.findViewById(R.id.buttonActionPrimary).performClick();
        idleUntil(() -> comment.length() == 0);
        JsonObject log = help().logs.get(0);
        assertEquals(TERMINAL, log.get("terminal").getAsString());
        String text = log.get("message").getAsString();
        // The message is the comment followed by newline-separated lines for app version, Android
        // version, environment and terminal. Only the start and end are pinned because the Android
        // line in the middle is not fixed by this test.
        assertTrue(text, text.startsWith("Receipt cut off\nApp 1.0\nAndroid "));
        assertTrue(text, text.endsWith("\nEnvironment qa\nTerminal Central Till 1"));
    }

    @Test
    public void callMeSendsTheMessage() {
        View v = showSection(startMain(), MainSection.CALL_ME).requireView();
        EditText message = v.findViewById(R.id.inputActionOne);
        message.setText("Please call about a payout");
        v.findViewById(R.id.buttonActionPrimary).performClick();
        idleUntil(() -> message.length() == 0);
        JsonObject call = help().callMe.get(0);
        // A call-me carries the logged-in cashier's name and the terminal name along with the
        // typed message.
        assertEquals(CASHIER, call.get("userName").getAsString());
        assertEquals(TERMINAL, call.get("terminal").getAsString());
        assertEquals("Please call about a payout", call.get("message").getAsString());
    }

    @Test
    public void refreshStoresTemplateOverridesAndReturnsToSports() {
        MainActivity main = startMain();
        // Refresh fetches the template overrides and then switches the activity to the sports
        // section. The fragment tag and the title both confirm that switch.
        showSection(main, MainSection.REFRESH).requireView().findViewById(R.id.buttonActionPrimary).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MainSection.SPORTS.name()) != null);
        assertEquals(main.getString(R.string.menu_sports), main.getTitle().toString());

        // A deposit now prints the override, with all the fields of the app's own template.
        ShadowBuild.setManufacturer("SUNMI");
        // With the manufacturer set to SUNMI, checkReady and printing go through
        // SunmiPrinterService. Clearing its recorded lines first leaves only this deposit in
        // printedLines.
        SunmiPrinterService.clearPrintedLines();
        Fragment sports = main.getSupportFragmentManager().findFragmentByTag(MainSection.SPORTS.name());
        assertTrue(PrintFlow.checkReady(sports));
        printAndWait(sports, ActionReceiptMapper.map(ReceiptType.DEPOSIT, "9001", 25,
                new Gson().fromJson("{isSuccessfull:true,id:5001}", PrintableResponse.class)));
        List<String> lines = SunmiPrinterService.printedLines();
        // The first line comes from the stored override's header. An amount row ending in " 25.00"
        // shows that the body rows of the bundled deposit template still print beside it.
        assertEquals(lines.toString(), "Torlevia deposit", lines.get(0));
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.endsWith(" 25.00")));

        // Overrides are kept in the private preferences file printer_template_overrides, keyed by
        // receipt type name. Loading the VOUCHER string through a loader with no asset source
        // gives the override's header value. No SPORTS entry is written.
        SharedPreferences prefs = main.getSharedPreferences("printer_template_overrides", Context.MODE_PRIVATE);
        assertEquals("Torlevia voucher", new ReceiptTemplateLoader(null).load(ReceiptType.VOUCHER, prefs.getString("VOUCHER", null))
                .getTemplate().getHeader().get(0).getValue());
        assertNull(prefs.getString("SPORTS", null));
    }

    @Test
    public void changePinRefusesShortOrUnconfirmedOrWrongAndChangesItOnTheServer() {
        View v = showSection(startMain(), MainSection.CHANGE_PIN).requireView();
        TextView status = v.findViewById(R.id.textActionStatus);
        String invalid = v.getContext().getString(R.string.change_pin_invalid);

        // The first two attempts use a three-digit new PIN and then a confirmation that differs.
        // Both show the invalid text at once, so no wait is needed. A wrong current PIN passes
        // that check, but the server answers with an error and the cashier's PIN stays PIN.
        changePin(v, PIN, "123", "123");
        assertEquals(invalid, status.getText().toString());
        changePin(v, PIN, "4321", "4312");
        assertEquals(invalid, status.getText().toString());
        changePin(v, "9999", "4321", "4321");
        idleUntil(() -> status.getText().toString().startsWith("Error: "));
        assertEquals(PIN, server.state().cashierByName(CASHIER).pin);

        // With the right current PIN the form clears, which ends the wait, and the server now
        // holds 4321.
        changePin(v, PIN, "4321", "4321");
        EditText current = v.findViewById(R.id.inputActionOne);
        idleUntil(() -> current.length() == 0);
        assertEquals("4321", server.state().cashierByName(CASHIER).pin);
    }

    @Test
    public void aboutShowsVersionEnvironmentHostBranchAndTerminal() {
        MainActivity main = startMain();
        idleUntil(() -> !SessionManager.getInstance().getTerminalName().isEmpty());
        // Waits for the terminal name first, as the error-file test does. The info text ends with
        // five labelled lines, and the server host is read from BuildConfig so the expectation
        // follows the build.
        TextView info = showSection(main, MainSection.ABOUT).requireView().findViewById(R.id.textActionInfo);
        String text = info.getText().toString();
        assertTrue(text, text.endsWith("\nApp version: 1.0\nEnvironment: QA\nServer: " + BuildConfig.SERVER_HOST
                + "\nBranch: Torlevia Central\nTerminal: Central Till 1"));
    }

    @Test
    public void placeholderProductsShowUnavailableWithTheirOwnTitle() {
        MainActivity main = startMain();
        // sections and titles are parallel arrays matched by index. Each placeholder sets the
        // activity title, and its status line is built from that same title.
        MainSection[] sections = {MainSection.VIRTUAL, MainSection.SPIN_WIN, MainSection.CASINO};
        String[] titles = {"Virtual", "Spin & Win", "Casino"};
        for (int i = 0; i < sections.length; i++) {
            TextView status = showSection(main, sections[i]).requireView().findViewById(R.id.textActionStatus);
            assertEquals(titles[i] + " is not available on this terminal.", status.getText().toString());
            assertEquals(titles[i], main.getTitle().toString());
        }
    }

    /**
     * Reads the help data from the current server state on each call, so it reflects every request
     * sent before that call.
     */
    private HelpRoutes.Help help() {
        return HelpRoutes.help(server.state());
    }

    /**
     * Fills the current, new and confirmation fields in that order and clicks once without
     * waiting. Callers assert local refusals straight away and poll for server replies themselves.
     */
    private static void changePin(View v, String current, String next, String confirmation) {
        ((EditText) v.findViewById(R.id.inputActionOne)).setText(current);
        ((EditText) v.findViewById(R.id.inputActionTwo)).setText(next);
        ((EditText) v.findViewById(R.id.inputActionThree)).setText(confirmation);
        v.findViewById(R.id.buttonActionPrimary).performClick();
    }
}
