/*
 * Exercises the statement, daily, weekly, monthly, transfer and expense screens against data
 * seeded in the test server. The period helper taps one of three period buttons, waits for the
 * loading text to go and reads the rows from the list adapter. titles, expenseTitles and summary
 * flatten what the screen shows, and lastFilter reads the filter the app sent in its last request
 * of a given name. Setup shifts the default time zone so that local time is about noon and
 * restarts the server under that zone. Teardown restores the zone.
 */
package com.torlevia.brandpos;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torlevia.brandpos.reports.ui.ReportListFragment;
import com.torlevia.brandpos.reports.ui.ReportRow;
import com.torlevia.brandpos.reports.ui.ReportRowAdapter;
import com.torlevia.brandpos.ui.MainSection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import standin.Request;
import standin.StandInServer;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Statements, account reports, transfers, expenses and create expense against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTestSupport {

    /**
     * Button ids indexed by the period number that period() takes. Index 0 is the one selected
     * when a report screen opens.
     */
    private static final int[] PERIODS = {R.id.buttonPeriod0, R.id.buttonPeriod1, R.id.buttonPeriod2};
    /**
     * The zone in force before each test, put back in restoreZone so that later tests see the
     * JVM's own default.
     */
    private TimeZone zone;

    /**
     * Local time is made noon (a zone of that offset), so the seeded hours before now fall on
     * today whenever the tests run; the stand-in restarts to take the zone.
     */
    @Before
    public void atNoon() throws Exception {
        zone = TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour. For example, at 15:xx UTC the zone is
        // UTC-3, so local time is 12:xx. The range runs from -11 to +12 hours, all valid
        // ZoneOffset values.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
        // The running server was started before the zone changed, so it is stopped and a new one
        // is started on a free port (0). The app is then pointed at the new server's URL.
        server.stop();
        server = StandInServer.start(0);
        useBaseUrl(server.baseUrl());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void statementsListTheCashiersTransactionsPerPeriod() {
        State state = server.state();
        // Crediting a 12.5 sale with reference 5001 to the cashier adds the third row that the
        // first period lists.
        state.credit(state.cashierByName(CASHIER), State.SALE_TICKETS, "5001", 12.5);
        MainActivity main = startMain();
        ReportListFragment f = showSection(main, MainSection.STATEMENTS);

        List<ReportRow> rows = period(main, f, 0);
        // Each row's meta ends with amount, balance and commission. Each wider period holds more
        // rows (3, 4, then 5) and more tickets (2, 3, then 4), so the periods nest.
        assertEquals(Arrays.asList("SALE_TICKETS (4005)", "PAYOUT (4004)", "SALE_TICKETS (5001)"), titles(rows));
        assertTrue(rows.get(1).meta.endsWith("  •  -15.0  •  bal 250.0  •  comm 12.5"));
        assertEquals("Tickets: 2  •  Amount: 7.5", summary(f));
        assertEquals(4, period(main, f, 1).size());
        assertEquals("Tickets: 3  •  Amount: 37.5", summary(f));
        assertEquals(5, period(main, f, 2).size());
        assertEquals("Tickets: 4  •  Amount: 57.5", summary(f));
    }

    @Test
    public void dailyWeeklyAndMonthlyReportsShowEachPeriod() {
        MainActivity main = startMain();
        LocalDate today = LocalDate.now();
        ReportListFragment f = showSection(main, MainSection.DAILY);
        List<ReportRow> rows = period(main, f, 0);
        // Today has one row: 3 sales totalling 60 and one payout of 15, so the net is 60 − 15 =
        // 45.
        assertEquals(1, rows.size());
        assertEquals(today.toString(), rows.get(0).title);
        assertEquals("Sales 60 (3)  •  Payout 15.0 (1)  •  Outstanding 0  •  Withdraw 0  •  Deposit 0"
                + "  •  Net 45  •  Comm 3", rows.get(0).meta);
        rows = period(main, f, 1);
        // Only days with seeded activity get a row, so the second period lists three days ago and
        // yesterday, not every day in between.
        assertEquals(Arrays.asList(today.minusDays(3).toString(), today.minusDays(1).toString()), titles(rows));
        assertTrue(rows.get(1).meta.contains("Payout 60.0 (1)  •  Outstanding 0  •  Withdraw 25  •  Deposit 0  •  Net -85"));
        assertTrue(titles(period(main, f, 2)).contains(today.minusDays(10).toString()));

        f = showSection(main, MainSection.WEEKLY);
        for (int p = 0; p < 3; p++) {
            rows = period(main, f, p);
            assertFalse(rows.isEmpty());
            for (ReportRow row : rows) {
                // Every weekly row, in all three periods, is titled by the Monday that starts its
                // week.
                assertEquals(DayOfWeek.MONDAY, LocalDate.parse(row.title).getDayOfWeek());
            }
        }
        f = showSection(main, MainSection.MONTHLY);
        // Monthly rows are titled by the first day of the month. Last month appears in both the
        // second and third periods, so those periods overlap.
        assertEquals(Arrays.asList(today.withDayOfMonth(1).toString()), titles(period(main, f, 0)));
        String lastMonth = today.minusMonths(1).withDayOfMonth(1).toString();
        assertTrue(titles(period(main, f, 1)).contains(lastMonth));
        assertTrue(titles(period(main, f, 2)).contains(lastMonth));
    }

    @Test
    public void transfersAskForOpenTodayAndLastSevenDays() {
        MainActivity main = startMain();
        ReportListFragment f = showSection(main, MainSection.TRANSFERS);
        LocalDate today = LocalDate.now();
        // The seeded customers' two open withdraw requests.
        assertEquals(2, period(main, f, 0).size());
        // Period 0 sends only openOnly:true, with no dates. Period 1 sends today from midnight.
        // Period 2 runs from seven days back to today's midnight.
        assertEquals("{\"openOnly\":true}", lastFilter("GetTransfers").toString());
        period(main, f, 1);
        assertEquals(today + "T00:00:00", lastFilter("GetTransfers").get("fromDate").getAsString());
        period(main, f, 2);
        assertEquals(today.minusDays(7) + "T00:00:00", lastFilter("GetTransfers").get("fromDate").getAsString());
        assertEquals(today + "T00:00:00", lastFilter("GetTransfers").get("toDate").getAsString());
    }

    @Test
    public void tappingAnExpenseCancelsItAfterConfirmation() {
        MainActivity main = startMain();
        showSection(main, MainSection.EXPENSES);
        ListView list = main.findViewById(R.id.listExpenses);
        idleUntil(() -> list.getCount() > 0);
        // An expense title is the item and its status. The meta is the date-time, the description
        // and the units × unit amount.
        assertEquals(Arrays.asList("Cleaning  •  Active", "Printer paper  •  Cancelled"), expenseTitles(list));
        assertEquals("2024-06-04T08:00:00  •  Window cleaning  •  1 × 25.0",
                ((ReportRowAdapter) list.getAdapter()).getItem(0).meta);

        // Tapping a row opens a confirmation, and its positive button cancels the expense. The
        // reloaded list then shows the row as Cancelled.
        list.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> expenseTitles(list).get(0).endsWith("Cancelled"));
        assertEquals("Cleaning  •  Cancelled", expenseTitles(list).get(0));

        // Cancelling a cancelled one: the back-end's text is shown and the list reloads.
        list.performItemClick(null, 1, 1);
        // The toast shows the server's text prefixed with "Error: ". Once the status view is
        // hidden again, the reloaded list still has both rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error: Expense is already cancelled", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> main.findViewById(R.id.textExpenseStatus).getVisibility() == View.GONE);
        assertEquals(2, list.getCount());
    }

    @Test
    public void createExpenseChecksTheFormAndTheSavedOneIsListed() {
        MainActivity main = startMain();
        showSection(main, MainSection.CREATE_EXPENSE);
        Spinner spinner = main.findViewById(R.id.spinnerExpenseItem);
        // Three spinner items means the expense items have loaded. Index 2 is the item later
        // listed as Coffee.
        idleUntil(() -> spinner.getCount() == 3);
        TextView status = main.findViewById(R.id.textExpenseCreateStatus);
        EditText units = main.findViewById(R.id.inputExpenseUnits);
        EditText amount = main.findViewById(R.id.inputExpenseAmount);
        spinner.setSelection(2);
        ((EditText) main.findViewById(R.id.inputExpenseDescription)).setText("Milk");
        units.setText("3");
        main.findViewById(R.id.buttonExpenseSave).performClick();
        // The first save has no amount and the second has zero units. Both show the incomplete
        // text at once, without a wait.
        assertEquals(main.getString(R.string.expense_incomplete), status.getText().toString());
        amount.setText("4.5");
        units.setText("0");
        main.findViewById(R.id.buttonExpenseSave).performClick();
        assertEquals(main.getString(R.string.expense_incomplete), status.getText().toString());

        units.setText("3");
        main.findViewById(R.id.buttonExpenseSave).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The saved toast and the cleared amount field confirm the save. The new expense then
        // heads the list as Active, with its description and 3 × 4.5.
        assertEquals(main.getString(R.string.expense_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("", amount.getText().toString());

        showSection(main, MainSection.EXPENSES);
        ListView list = main.findViewById(R.id.listExpenses);
        idleUntil(() -> list.getCount() > 0);
        assertEquals("Coffee  •  Active", expenseTitles(list).get(0));
        assertTrue(((ReportRowAdapter) list.getAdapter()).getItem(0).meta.endsWith("  •  Milk  •  3 × 4.5"));
    }

    /** Taps the period button (the first is selected from the start) and waits for the reply. */
    private static List<ReportRow> period(MainActivity main, ReportListFragment f, int index) {
        // Index 0 is not clicked because it is already selected. Clicking 1 or 2 starts a new
        // load.
        if (index > 0) {
            main.findViewById(PERIODS[index]).performClick();
        }
        TextView status = f.requireView().findViewById(R.id.textReportStatus);
        String loading = main.getString(R.string.report_loading);
        // The wait ends when the status is hidden or shows anything other than the loading text,
        // so an error or empty message also ends it.
        idleUntil(() -> status.getVisibility() != View.VISIBLE || !loading.equals(status.getText().toString()));
        // Rows are taken from the adapter, so the result does not depend on which list children
        // have been laid out.
        ReportRowAdapter adapter = (ReportRowAdapter) ((ListView) f.requireView().findViewById(R.id.listReportRows)).getAdapter();
        List<ReportRow> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    private static List<String> titles(List<ReportRow> rows) {
        List<String> out = new ArrayList<>();
        for (ReportRow row : rows) {
            out.add(row.title);
        }
        return out;
    }

    private static List<String> expenseTitles(ListView list) {
        ReportRowAdapter adapter = (ReportRowAdapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getItem(i).title);
        }
        return out;
    }

    private static String summary(ReportListFragment f) {
        return ((TextView) f.requireView().findViewById(R.id.textReportSummary)).getText().toString();
    }

    /**
     * Scans every recorded request and keeps the filter of the last one whose path ends with call.
     * It returns null if there is none.
     */
    private JsonObject lastFilter(String call) {
        JsonObject filter = null;
        for (Request r : server.requests()) {
            if (r.path().endsWith(call)) {
                filter = r.body().getAsJsonObject("filter");
            }
        }
        return filter;
    }
}
