/*
 * Drives each cash action screen of a logged-in MainActivity through its accepted and refused
 * paths, then checks the outcome on the test server's state: balances, the last ledger row and the
 * number of receipts queued for printing. Each test calls open first, which stores the fragment's
 * root view that type, click and text look ids up in. Replies arrive on OkHttp threads, so each
 * check after a request waits through idleUntil, awaitText or awaitPrintJobs. Some tests leave a
 * screen before its reply is handled, to show a late reply does not stop the app.
 */
package com.torlevia.brandpos;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.WorkManager;

import com.torlevia.brandpos.actions.ui.CommissionFragment;
import com.torlevia.brandpos.actions.ui.DepositFragment;
import com.torlevia.brandpos.actions.ui.LastTicketFragment;
import com.torlevia.brandpos.actions.ui.PrepaidFragment;
import com.torlevia.brandpos.actions.ui.TicketLookupFragment;
import com.torlevia.brandpos.actions.ui.VoucherFragment;
import com.torlevia.brandpos.actions.ui.WithdrawFragment;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.printing.worker.PrintScheduler;
import com.torlevia.brandpos.ui.MainSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cash actions (deposit, withdraw, prepaid, voucher, commission, last ticket, booking). */
@RunWith(RobolectricTestRunner.class)
public class CashActionsTest extends AppTestSupport {

    /**
     * Set only by open, so every other view helper needs open to have run first.
     */
    private View view;

    @Before
    public void printerReady() {
        // Registers the print app that PrintFlow.checkReady looks for, which each printing step
        // here relies on.
        installRawBt();
    }

    @Test
    public void depositVerifiesCustomerRefusesZeroAndPrints() throws Exception {
        MainActivity main = startMain();
        open(main, MainSection.DEPOSIT, DepositFragment.class);
        View deposit = view.findViewById(R.id.buttonActionSecondary);
        assertFalse(deposit.isEnabled());
        type(R.id.inputActionOne, "9001");
        click(R.id.buttonActionPrimary);
        idleUntil(deposit::isEnabled);
        assertEquals("Customer: peter.nagy (Peter Nagy)", text(R.id.textActionInfo));
        // A later check that finds no one says so and takes Deposit back from the customer
        // checked before.
        type(R.id.inputActionOne, "424242");
        click(R.id.buttonActionPrimary);
        awaitText(R.id.textActionStatus, "Error: Customer not found.");
        assertFalse(deposit.isEnabled());
        type(R.id.inputActionOne, "9001");
        click(R.id.buttonActionPrimary);
        idleUntil(deposit::isEnabled);
        // A zero amount is refused by the screen itself, so the toast is read without waiting.
        type(R.id.inputActionTwo, "0");
        deposit.performClick();
        assertEquals("Please enter a valid amount.", ShadowToast.getTextOfLatestToast());

        // The receipt names the customer the deposit is for, not text typed since the check.
        type(R.id.inputActionOne, "9002");
        type(R.id.inputActionTwo, "25");
        deposit.performClick();
        awaitPrintJobs(1);
        // The (?s) flag lets .* cross the receipt's line breaks, so the pattern only needs one
        // line holding CUSTOMER, spaces and 9001.
        assertTrue(awaitRawBtPrint().matches("(?s).*CUSTOMER +9001\n.*"));
        assertEquals(175, server.state().customer(9001).balance, 0.001);
        // The ledger's running balance starts from the 250 that the commission test reads, so 250
        // + 25 = 275.
        assertLastLedgerRow(State.CREDIT, "DEPOSIT", 25, 275);
    }

    @Test
    public void withdrawFindsOpenRequestByCodeAndPaysItOutOnce() throws Exception {
        MainActivity main = startMain();
        open(main, MainSection.WITHDRAW, WithdrawFragment.class);
        View payout = view.findViewById(R.id.buttonActionSecondary);
        // The code is typed in lower case and the transfer is still found.
        type(R.id.inputActionOne, "peter.nagy");
        type(R.id.inputActionTwo, "wd4821");
        click(R.id.buttonActionPrimary);
        idleUntil(payout::isEnabled);
        assertEquals("Transfer #301: 50.00", text(R.id.textActionInfo));

        // A later lookup that finds nothing takes the payout of the transfer found before back.
        type(R.id.inputActionTwo, "WD7719"); // Maria's code
        click(R.id.buttonActionPrimary);
        awaitText(R.id.textActionStatus, "Error: Transfer not found.");
        assertFalse(payout.isEnabled());

        type(R.id.inputActionTwo, "wd4821");
        click(R.id.buttonActionPrimary);
        idleUntil(payout::isEnabled);
        click(R.id.buttonActionSecondary);
        awaitPrintJobs(1);
        assertEquals(100, server.state().customer(9001).balance, 0.001);
        // The payout debits 50 from both the customer and the ledger: 250 − 50 = 200.
        assertLastLedgerRow(State.DEBIT, "WITHDRAW", 50, 200);

        // The approved request is closed: the same code finds nothing any more.
        click(R.id.buttonActionPrimary);
        awaitText(R.id.textActionStatus, "Error: Transfer not found.");

        // A refused check that answers after the screen was left does not stop the app.
        SessionManager.getInstance().setUserToken("expired");
        click(R.id.buttonActionPrimary);
        leave(main);
        // Waits until the refused reply has been handled after the screen's view is gone; the test
        // fails only if that handling throws.
        awaitReplies();
    }

    @Test
    public void prepaidDepositsToPhoneAndWithdrawsWithPinUpToBalance() throws Exception {
        MainActivity main = startMain();
        open(main, MainSection.PREPAID, PrepaidFragment.class);
        // A deposit to a phone number needs no check first, so one click credits 10 and the ledger
        // goes from 250 to 260.
        type(R.id.inputActionOne, "+36201234567");
        type(R.id.inputActionTwo, "10");
        click(R.id.buttonActionPrimary);
        awaitPrintJobs(1);
        assertLastLedgerRow(State.CREDIT, "PREPAID_DEPOSIT", 10, 260);

        type(R.id.inputActionOne, "PP100200");
        type(R.id.inputActionThree, "0000");
        click(R.id.buttonActionSecondary);
        awaitText(R.id.textActionStatus, "Error: Wrong card code or PIN");

        type(R.id.inputActionThree, "4321");
        type(R.id.inputActionTwo, "80");
        click(R.id.buttonActionSecondary);
        awaitText(R.id.textActionStatus, "Error: The card balance is too low");
        // The refusal still reports the card's balance, 50.00, which is below the 80 asked.
        assertEquals("Card balance: 50.00", text(R.id.textActionInfo));

        type(R.id.inputActionTwo, "12.5");
        click(R.id.buttonActionSecondary);
        // Print jobs are counted over the whole test, so this second receipt makes the total 2;
        // the ledger goes from 260 to 247.5.
        awaitPrintJobs(2);
        assertLastLedgerRow(State.DEBIT, "PREPAID_WITHDRAW", 12.5, 247.5);

        // A card found after the screen was left is not withdrawn from, and the app keeps going.
        click(R.id.buttonActionSecondary);
        leave(main);
        awaitReplies();
        // Unchanged from the previous withdrawal, so the reply that arrived after leaving caused
        // no second debit.
        assertLastLedgerRow(State.DEBIT, "PREPAID_WITHDRAW", 12.5, 247.5);
    }

    @Test
    public void voucherIsCreatedForTheChosenAmountOnly() throws Exception {
        MainActivity main = startMain();
        open(main, MainSection.RECHARGE_VOUCHER, VoucherFragment.class);
        ListView list = view.findViewById(R.id.listActionItems);
        idleUntil(() -> list.getAdapter().getCount() == 3);
        click(R.id.buttonActionPrimary);
        assertEquals("Please choose a voucher first.", ShadowToast.getTextOfLatestToast());

        // getView builds a row only to pass to performItemClick; position and id 1 choose the
        // second of the three vouchers.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The chosen row is marked, and its text is not the white kept for dark backgrounds.
        idleUntil(() -> list.getChildAt(1).isActivated());
        assertNotEquals(Color.WHITE, ((TextView) list.getChildAt(1).findViewById(R.id.textReportRowTitle))
                .getCurrentTextColor());
        click(R.id.buttonActionPrimary);
        awaitPrintJobs(1);
        // The chosen voucher credits 20: 250 + 20 = 270.
        assertLastLedgerRow(State.CREDIT, "VOUCHER", 20, 270);
    }

    @Test
    public void commissionShowsTheCashiersCommissionAndBalance() {
        MainActivity main = startMain();
        open(main, MainSection.COMMISSION, CommissionFragment.class);
        awaitText(R.id.textActionInfo, "Commission: 12.5\nBalance: 250");
    }

    @Test
    public void lastTicketShowsTheCashiersLatestOrder() {
        MainActivity main = startMain();
        open(main, MainSection.LOAD_LAST_TICKET, LastTicketFragment.class);
        // Read with no click, so the lookup runs as the screen opens and reports that no order
        // exists yet.
        awaitText(R.id.textActionStatus, "Error: No ticket found");

        State.Order order;
        // The orders are added under the state's lock, the same lock assertLastLedgerRow takes, so
        // they are not interleaved with other locked access.
        synchronized (server.state()) {
            server.state().addOrder(server.state().cashier(101), 3, State.SALE_TICKETS);
            order = server.state().addOrder(server.state().cashier(101), 7.5, State.SALE_TICKETS);
            server.state().addOrder(server.state().cashier(102), 9, State.SALE_TICKETS);
        }
        click(R.id.buttonActionPrimary);
        // The 7.5 order is cashier 101's latest; the 9 added after it belongs to cashier 102 and
        // is not shown.
        awaitText(R.id.textActionInfo, "Ticket: " + order.orderNumber + "\nBarcode: " + order.barcode + "\nAmount: 7.5");
    }

    @Test
    public void bookingBetNeedsACodeAndShowsTheBooking() {
        MainActivity main = startMain();
        open(main, MainSection.GET_BOOKING_BET, TicketLookupFragment.class);
        click(R.id.buttonActionPrimary);
        // An empty code is refused by the screen itself, so the status is read without waiting.
        assertEquals("Please enter a code.", text(R.id.textActionStatus));

        type(R.id.inputActionOne, "bk4821");
        click(R.id.buttonActionPrimary);
        // The code was typed in lower case; the reply shows the barcode as BK4821.
        awaitText(R.id.textActionInfo, "Ticket: 7001\nBarcode: BK4821\nAmount: 15");
    }

    // -- helpers ------------------------------------------------------------------------------

    private void open(MainActivity main, MainSection section, Class<? extends Fragment> type) {
        Fragment f = showSection(main, section);
        assertEquals(type, f.getClass());
        view = f.requireView();
    }

    /** Opens another section at once, before any reply is handled, as a quick tap on the menu. */
    private static void leave(MainActivity main) {
        main.onMenuSelected(MainSection.DEPOSIT);
        // Swaps the fragment at once without idling the main looper, so replies still in flight
        // are handled only after the old screen is gone.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private void type(int id, String value) {
        ((EditText) view.findViewById(id)).setText(value);
    }

    private void click(int id) {
        view.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void awaitText(int id, String expected) {
        try {
            idleUntil(() -> expected.equals(text(id)));
        } catch (AssertionError timeout) {
            // On timeout the AssertionError is dropped and assertEquals fails instead, so the
            // report shows both the expected and the actual text.
            assertEquals(expected, text(id));
        }
    }

    /** The receipts handed to printing: jobs queued in the print chain. */
    private static void awaitPrintJobs(int count) throws Exception {
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        idleUntil(() -> {
            try {
                // The count includes jobs queued by earlier steps of the same test, so callers
                // pass the running total.
                return work.getWorkInfosForUniqueWork(PrintScheduler.UNIQUE_QUEUE_NAME).get().size() == count;
            } catch (Exception e) {
                // Future.get's checked exceptions become an AssertionError so the lambda fits
                // BooleanSupplier.
                throw new AssertionError(e);
            }
        });
    }

    private void assertLastLedgerRow(String type, String reason, double amount, double balance) {
        synchronized (server.state()) {
            List<State.LedgerEntry> ledger = server.state().ledger();
            // An empty ledger makes get(-1) throw, which fails the test.
            State.LedgerEntry last = ledger.get(ledger.size() - 1);
            // Joining the four fields into one string makes a mismatch report all of them
            // together.
            assertEquals(type + " " + reason + " " + amount + " " + balance,
                    last.type + " " + last.reason + " " + last.amount + " " + last.currentBalance);
        }
    }
}
