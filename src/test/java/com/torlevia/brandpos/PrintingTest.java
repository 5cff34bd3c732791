/*
 * Checks the receipt path from mappers to printers. A mapper turns domain objects or sports web
 * JSON into ReceiptData, and ReceiptTemplateLoader reads the asset template for its receipt type.
 * ReceiptTemplateCompiler combines the two into PrintCommands, and PrintFlow queues the job for
 * the back-end picked by the device's manufacturer. The compile helper flattens commands into text
 * lines, and assertInOrder checks that fragments appear in sequence, which pins layout order
 * without exact text. Output is read from the lines recorded by SunmiPrinterService and
 * UsbThermalPrinter or from the RawBT intent. The server's orders and requests show which prints
 * were acknowledged.
 */
package com.torlevia.brandpos;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.sunmi.peripheral.printer.SunmiPrinterService;
import com.telpo.tps550.api.printer.UsbThermalPrinter;
import com.torlevia.brandpos.actions.printing.ActionReceiptMapper;
import com.torlevia.brandpos.jackpot.data.model.PoolGameDto;
import com.torlevia.brandpos.jackpot.data.model.PoolOddDto;
import com.torlevia.brandpos.jackpot.domain.JackpotSlip;
import com.torlevia.brandpos.jackpot.printing.JackpotReceiptMapper;
import com.torlevia.brandpos.lotto.data.model.LottoTypeDto;
import com.torlevia.brandpos.lotto.domain.LottoSlip;
import com.torlevia.brandpos.lotto.printing.LottoReceiptMapper;
import com.torlevia.brandpos.network.model.response.PlaceLottoBetResponse;
import com.torlevia.brandpos.network.model.response.PrintableResponse;
import com.torlevia.brandpos.printing.domain.PrintCommand;
import com.torlevia.brandpos.printing.domain.ReceiptData;
import com.torlevia.brandpos.printing.domain.ReceiptType;
import com.torlevia.brandpos.printing.template.ReceiptTemplateCompiler;
import com.torlevia.brandpos.printing.template.ReceiptTemplateLoader;
import com.torlevia.brandpos.printing.template.TemplateLoadResult;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.torlevia.brandpos.sports.printing.SportsWebReceiptMapper;
import com.torlevia.brandpos.ui.MainSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receipt templates, the print queue, the printer back-ends and the print status dialog. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest extends AppTestSupport {

    /**
     * One Gson instance parses all the inline fixtures. Its fromJson(String) reads leniently,
     * which accepts the unquoted keys and single-quoted strings used here.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void eachReceiptTypeCompilesFromItsAssetWithDetailRowsInPlace() {
        // Ticket 5001 has one selection at odds 3.5 and a stake of 2, so the max payout is 2 × 3.5
        // = 7.00. The order number and barcode are copied straight from the web JSON.
        assertInOrder(compile(sportsTicket(5001)), "SPORTS BET", "ID 100005001",
                "101 Lions - Tigers", "1X2 / 1 3.50", "STAKE 2.00", "MAX-PAYOUT 7.00", "111122223333");

        PoolGameDto game = GSON.fromJson("{id:1,name:'Pool 3',betAmountPerLine:2,maxLines:10,"
                + "events:[{eventId:11,homeTeamName:'Ajax',awayTeamName:'PSV'}]}", PoolGameDto.class);
        // Toggling two odds on the same event gives one event with two picks, printed as "1, X".
        // That makes 2 lines at 2 per line, so the total stake is 4.
        JackpotSlip pool = new JackpotSlip();
        pool.toggle(game.getEvents().get(0), GSON.fromJson("{name:'1'}", PoolOddDto.class));
        pool.toggle(game.getEvents().get(0), GSON.fromJson("{name:'X'}", PoolOddDto.class));
        assertInOrder(compile(JackpotReceiptMapper.map(pool, game, "77", "222233334444")), "JACKPOT",
                "ID 77", "POOL-NAME Pool 3", "Ajax - PSV", "1, X", "LINES 2", "TOT-STAKE 4", "222233334444");

        LottoTypeDto type = GSON.fromJson("{id:3,name:'Lotto 6',maxNumber:49,selectNumbers:6,"
                + "linePrices:[{startLineCount:1,pricePerLine:1.5}],draws:[{id:9,drawDate:'2030-01-01 20:00'}]}",
                LottoTypeDto.class);
        LottoSlip lotto = new LottoSlip();
        // Six numbers given in descending order print sorted as "1, 2, 3, 4, 5, 6". The only price
        // tier starts at one line, so one line costs 1.50.
        lotto.addLine(type, new HashSet<>(Arrays.asList(6, 5, 4, 3, 2, 1)), new HashSet<Integer>());
        PlaceLottoBetResponse placed = GSON.fromJson("{number:'L-77',lottoUserBetId:'88',barcode:'444455556666'}",
                PlaceLottoBetResponse.class);
        assertInOrder(compile(LottoReceiptMapper.map(lotto, type, placed)), "LOTTO", "ID L-77",
                "GAME-NAME Lotto 6", "DRAW-DATE 2030-01-01 20:00", "1 1, 2, 3, 4, 5, 6", "AMOUNT 1.50", "444455556666");

        PrintableResponse response = GSON.fromJson("{isSuccessfull:true,id:7001,barcode:'555566667777',code:'VC-9'}",
                PrintableResponse.class);
        // Each pair is the enum name and the heading its asset prints. All six share one response,
        // so the ID, code, amount and barcode rows are checked the same way for each.
        String[][] actions = {{"DEPOSIT", "DEPOSIT"}, {"WITHDRAW", "WITHDRAWAL"}, {"VOUCHER", "VOUCHER"},
                {"PREPAID", "PREPAID CARD"}, {"LOTTO_5_90", "LOTTO 5/90"}, {"INSTANT_WIN", "INSTANT WIN"}};
        for (String[] action : actions) {
            ReceiptType receiptType = ReceiptType.valueOf(action[0]);
            // Only a deposit gets a customer number, so the loop covers both a filled and a blank
            // customer field.
            String customer = receiptType == ReceiptType.DEPOSIT ? "9001" : "";
            List<String> lines = compile(ActionReceiptMapper.map(receiptType, customer, 5, response));
            assertInOrder(lines, action[1], "ID 7001", "CODE VC-9", "AMOUNT 5.00", "555566667777");
            // A field the screen leaves blank drops its row.
            assertEquals(!customer.isEmpty(), lines.contains("CUSTOMER 9001"));
        }
    }

    @Test
    public void rawBtPrintSendsOneEscPosIntentAcknowledgesTheOrderAndClosesTheDialog() {
        // RawBT is installed before checkReady, so the check passes. The order created on the
        // server for this cashier is then marked printed, which is the sale's acknowledgement.
        installRawBt();
        Fragment owner = showSection(startMain(), MainSection.SPORTS);
        State.Order order = server.state().addOrder(server.state().cashierByName(CASHIER), 2, "SALE_TICKETS");
        assertTrue(PrintFlow.checkReady(owner));

        printAndWait(owner, sportsTicket(order.id));
        assertTrue(order.printed);

        // The ESC/POS payload is split on newlines so its text rows can be matched in order. A
        // null next activity afterwards shows that no second intent was started.
        String escPos = awaitRawBtPrint();
        assertInOrder(Arrays.asList(escPos.split("\n")), "SPORTS BET", "101 Lions - Tigers", "STAKE", "MAX-PAYOUT");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void withoutRawBtCheckReadyRefusesWithTheRawBtMessage() {
        Fragment owner = showSection(startMain(), MainSection.SPORTS);
        // With no RawBT package, checkReady returns false and opens a dialog whose message is the
        // RawBT error string.
        assertFalse(PrintFlow.checkReady(owner));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app().getString(R.string.print_error_rawbt), message.getText().toString());
    }

    @Test
    public void failedPrintShowsTheErrorAndRetryPrintsFromTheFailedReceipt() {
        Fragment owner = showSection(startMain(), MainSection.SPORTS);
        // This submits without calling checkReady, so the job fails inside the queue. The wait
        // ends when the status dialog shows its action row, which is when the error text is in
        // place.
        PrintFlow.submit(owner, sportsTicket(0));
        idleUntil(() -> statusDialog(owner) != null
                && statusDialog(owner).getDialog().findViewById(R.id.printActions).getVisibility() == View.VISIBLE);
        Dialog dialog = statusDialog(owner).getDialog();
        assertEquals(app().getString(R.string.print_error_rawbt),
                ((TextView) dialog.findViewById(R.id.textPrintStatus)).getText().toString());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Installing RawBT before Retry lets the retried job succeed and start one rawbt:base64
        // intent.
        installRawBt();
        dialog.findViewById(R.id.buttonPrintRetry).performClick();
        // Made again while the retry runs, as on rotation, the dialog follows the retry.
        DialogFragment status = statusDialog(owner);
        // Detaching and re-attaching rebuilds the dialog's view while the retry is running. The
        // dialog still closes afterwards, so the rebuilt one received the result.
        owner.getParentFragmentManager().beginTransaction().detach(status).commitNow();
        owner.getParentFragmentManager().beginTransaction().attach(status).commitNow();
        idleUntil(() -> statusDialog(owner) == null);
        assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().startsWith("rawbt:base64,"));

        // A print that failed and was closed does not fail the next receipt.
        shadowOf(app().getPackageManager()).removePackage(RAWBT_PACKAGE);
        // With the package removed this job fails. Closing its dialog and reinstalling checks that
        // the next job prints normally and starts a fresh intent.
        PrintFlow.submit(owner, sportsTicket(0));
        idleUntil(() -> statusDialog(owner) != null
                && statusDialog(owner).getDialog().findViewById(R.id.printActions).getVisibility() == View.VISIBLE);
        statusDialog(owner).getDialog().findViewById(R.id.buttonPrintClose).performClick();
        installRawBt();
        printAndWait(owner, sportsTicket(0));
        assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().startsWith("rawbt:base64,"));
    }

    @Test
    public void rawBtPrintsATransparentLogoBackgroundAsPaper() {
        installRawBt();
        Fragment owner = showSection(startMain(), MainSection.SPORTS);
        // The menu icon as a logo: a solid shape whose corners are transparent.
        PrintFlow.setTemplateOverride(app(), "DEPOSIT",
                "{header:[{key:'CUSTOM',type:'IMAGE',value:'ic_section_sports.png',verticalPosition:1}]}");
        printAndWait(owner, ActionReceiptMapper.map(ReceiptType.DEPOSIT, "9001", 5,
                GSON.fromJson("{isSuccessfull:true,id:5001}", PrintableResponse.class)));
        // The override puts one image at the top of the deposit header. The raw bytes are read
        // rather than text because the raster is binary.
        byte[] escPos = awaitRawBtBytes();
        // GS v 0 raster: its 8-byte header, then 6 bytes a row of 48 dots. The top row's first 8
        // dots are blank; the shape's middle prints.
        int raster = new String(escPos, StandardCharsets.ISO_8859_1).indexOf("\u001dv0") + 8;
        // escPos[raster] holds the first 8 dots of row 0, which is a transparent corner and so
        // blank. raster + 24 × 6 + 3 is row 24, byte 3, which covers dots 24 to 31 in the middle
        // of the shape, all black.
        assertEquals(0, escPos[raster]);
        assertEquals((byte) 0xFF, escPos[raster + 24 * 6 + 3]);
    }

    @Test
    public void telpoAndSunmiTerminalsPrintThroughTheirOwnBackEndsAndOnlySalesAreAcknowledged() {
        Fragment owner = showSection(startMain(), MainSection.SPORTS);
        // Manufacturer Telpo with model TPS900 selects the UsbThermalPrinter back-end. Its
        // recorded lines are cleared first so that only this ticket is checked.
        ShadowBuild.setManufacturer("Telpo");
        ShadowBuild.setModel("TPS900");
        UsbThermalPrinter.clearPrintedLines();
        assertTrue(PrintFlow.checkReady(owner));
        printAndWait(owner, sportsTicket(0));
        assertInOrder(UsbThermalPrinter.printedLines(), "SPORTS BET", "101 Lions - Tigers", "STAKE", "MAX-PAYOUT");

        // The second job of the queue prints its own receipt, not the one before it.
        ShadowBuild.setManufacturer("SUNMI");
        ShadowBuild.setModel("V2");
        SunmiPrinterService.clearPrintedLines();
        assertTrue(PrintFlow.checkReady(owner));
        printAndWait(owner, ActionReceiptMapper.map(ReceiptType.DEPOSIT, "9001", 5,
                GSON.fromJson("{isSuccessfull:true,id:5001}", PrintableResponse.class)));
        assertInOrder(SunmiPrinterService.printedLines(), "DEPOSIT", "ID", "CUSTOMER", "AMOUNT");
        assertFalse(SunmiPrinterService.printedLines().contains("101 Lions - Tigers"));
        // Counts the requests whose path ends in printorder. Only the sports ticket is
        // acknowledged and the deposit is not, which gives exactly one.
        int acknowledged = 0;
        for (standin.Request request : server.requests()) {
            if (request.path().toLowerCase().endsWith("printorder")) acknowledged++;
        }
        assertEquals(1, acknowledged);
    }

    /** A sports ticket as the sports web page hands it over (Sports2Fragment). */
    private static ReceiptData sportsTicket(long orderId) {
        // The order id is spliced into the JSON so a test can tie the ticket to a server order.
        // Passing 0 gives a ticket with no such order.
        return SportsWebReceiptMapper.map("{stake:2,totalOdds:3.5,order:{id:" + orderId
                + ",orderNumber:'100005001',barcode:'111122223333'},selections:[{gameNumber:'101',"
                + "home:'Lions',away:'Tigers',betName:'1X2',oddName:'1',price:3.5}]}");
    }

    /** The receipt's print commands as text, one per command; a barcode as its value. */
    private static List<String> compile(ReceiptData data) {
        // A null override loads the asset template alone. A failed load fails the test with the
        // loader's detail text.
        TemplateLoadResult template = ReceiptTemplateLoader.from(app().getAssets()).load(data.getType(), null);
        assertTrue(template.getDetail(), template.isSuccessful());
        List<String> lines = new ArrayList<>();
        for (PrintCommand c : new ReceiptTemplateCompiler().compile(template.getTemplate(), data).getCommands()) {
            // A NAME_VALUE command renders as "name value", for example "STAKE 2.00". Any other
            // command renders as its value, so a barcode appears as its digits.
            lines.add(c.getType() == PrintCommand.Type.NAME_VALUE ? c.getName() + " " + c.getValue()
                    : String.valueOf(c.getValue()));
        }
        return lines;
    }

    /** Each part is found in a later line than the part before it. */
    private static void assertInOrder(List<String> lines, String... parts) {
        // from moves past each match, so a part can never match the line that matched the part
        // before it. Because the match uses contains, "STAKE" is also found inside "TOT-STAKE 4".
        int from = 0;
        for (String part : parts) {
            int at = from;
            while (at < lines.size() && !lines.get(at).contains(part)) at++;
            assertTrue("'" + part + "' in order in " + lines, at < lines.size());
            from = at + 1;
        }
    }

    /**
     * The Robolectric application, used for assets, strings and the package and activity shadows.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
