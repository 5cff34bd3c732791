/*
 * Exercises the SPORTS section end to end with Robolectric: the event list, its filters, the
 * betting slip, stake totals, placing and refusing bets, live updates, and restoring the last bet.
 * Each test starts MainActivity and waits with loaded until every event page has been answered. It
 * then works on row views that the adapter builds on demand through row and text. Results are
 * checked on the views, on toasts and on LastBetStore. They are also checked on the test server's
 * request log, through pageSkips and calls, and on its state, which is read and changed only under
 * its lock.
 */
package com.torlevia.brandpos.sports;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlevia.brandpos.AppTestSupport;
import com.torlevia.brandpos.MainActivity;
import com.torlevia.brandpos.R;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.sports.data.LastBetStore;
import com.torlevia.brandpos.sports.data.model.EventDto;
import com.torlevia.brandpos.sports.ui.SportsFragment;
import com.torlevia.brandpos.ui.MainSection;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SPORTS section (the default screen) against the stand-in's sports feed. */
@RunWith(RobolectricTestRunner.class)
public class SportsTest extends AppTestSupport {

    @Test
    public void eventListLoadsPageByPageWithIconsScoresAndPrices() {
        MainActivity main = startMain();
        ListView list = loaded(main);
        // Events come in pages of 20: skip 0 returns 20, skip 20 returns the last 2, and skip 22
        // gets the empty page that ends loading, which gives 22 rows.
        assertEquals("[0, 20, 22]", pageSkips().toString());
        assertEquals(22, list.getAdapter().getCount());

        View arsenal = row(list, "Arsenal");
        assertEquals("Arsenal  —  Chelsea", text(arsenal, R.id.textEventTeams));
        assertEquals("LIVE  1-0", text(arsenal, R.id.textEventLive));
        assertEquals("1\n1.55", text(arsenal, R.id.buttonOddHome));
        assertEquals("X\n4.10", text(arsenal, R.id.buttonOddDraw));
        assertEquals("2\n5.50", text(arsenal, R.id.buttonOddAway));
        assertEquals("+3", text(arsenal, R.id.buttonMoreOdds));
        // The icon is chosen by sport, and an event of a sport without its own icon gets the
        // generic sports image.
        assertEquals(R.mipmap.soccer, icon(arsenal));
        assertEquals(R.mipmap.basket_ball, icon(row(list, "Lakers")));
        assertEquals(R.mipmap.tennis, icon(row(list, "Sinner")));
        assertEquals(R.mipmap.sports, icon(row(list, "Veszprem")));
        // A pre-match event hides the live label entirely rather than leaving it empty.
        assertEquals(View.GONE, row(list, "Inter").findViewById(R.id.textEventLive).getVisibility());
    }

    @Test
    public void filterBarNarrowsTheList() {
        MainActivity main = startMain();
        ListView list = loaded(main);
        main.findViewById(R.id.buttonFilterLive).performClick();
        // Live and pre-match split the 22 events into 5 and 17.
        assertEquals(5, list.getAdapter().getCount());
        main.findViewById(R.id.buttonFilterPrematch).performClick();
        assertEquals(17, list.getAdapter().getCount());
        // The search ignores case and the trailing space and matches more than team names, so this
        // query leaves a single event.
        search(main, "BUNDESLIGA ");
        assertEquals("Bayern Munich", ((EventDto) list.getAdapter().getItem(0)).getHome());
        assertEquals(1, list.getAdapter().getCount());
        // Filters combine: the team in the live event gives 0 under pre-match, and switching back
        // to All finds it again.
        search(main, "chelsea");
        assertEquals(0, list.getAdapter().getCount());
        main.findViewById(R.id.buttonFilterAll).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Searching by a number finds the event that carries that number.
        search(main, "1103");
        assertEquals("Paris SG", ((EventDto) list.getAdapter().getItem(0)).getHome());
    }

    @Test
    public void oddsFillTheSlipOnePerEventUpToTheBranchLimit() {
        synchronized (server.state()) {
            // A limit of 2 on branch 1 lets the cap be reached with only three events.
            server.state().branch(1).maxSelection = 2;
        }
        MainActivity main = startMain();
        // The slip takes the branch's limit when the section opens.
        idleUntil(() -> SessionManager.getInstance().getMaxSelection() == 2);
        showSection(main, MainSection.GET_LAST_BET);
        SportsFragment sports = showSection(main, MainSection.SPORTS);
        ListView list = loaded(main);
        ListView slip = main.findViewById(R.id.listSportsSlip);

        row(list, "Arsenal").findViewById(R.id.buttonOddHome).performClick();
        // A second odd of the same event replaces the first rather than adding a row, which is why
        // slip row 0 shows the draw.
        row(list, "Arsenal").findViewById(R.id.buttonOddDraw).performClick();
        row(list, "Bayern Munich").findViewById(R.id.buttonOddAway).performClick();
        // The third event would exceed the limit of 2, so it is refused with a toast and the slip
        // keeps two rows.
        row(list, "Inter").findViewById(R.id.buttonOddHome).performClick();
        assertTrue(ShadowToast.showedToast("You can add at most 2 selections."));
        assertEquals(2, slip.getAdapter().getCount());
        assertEquals("1X2: X  @ 4.10", text(slip, 0, R.id.textSlipOdd));

        // A pick made in the more-odds dialog also replaces that event's current pick in place, so
        // row 1 changes market and the count stays 2.
        row(list, "Bayern Munich").findViewById(R.id.buttonMoreOdds).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a child fragment of the sports fragment tagged sports-odds; idling first
        // lets that fragment transaction run.
        DialogFragment odds = (DialogFragment) sports.getChildFragmentManager().findFragmentByTag("sports-odds");
        clickOption(odds.getDialog().findViewById(R.id.layoutOddsGroups), "Over 3.5");
        assertEquals("Total: Over 3.5  @ 1.90", text(slip, 1, R.id.textSlipOdd));
        assertEquals(2, slip.getAdapter().getCount());

        // Removing row 0 shifts the remaining event up to row 0.
        slip.getAdapter().getView(0, null, slip).findViewById(R.id.buttonRemoveSelection).performClick();
        assertEquals("1101  Bayern Munich — Borussia Dortmund", text(slip, 0, R.id.textSlipEvent));
        main.findViewById(R.id.buttonClearSlip).performClick();
        assertEquals(0, slip.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textEmptySlip).getVisibility());
    }

    @Test
    public void stakeGivesTotalOddsAndPayoutAndZeroIsRefused() {
        installRawBt();
        MainActivity main = startMain();
        ListView list = loaded(main);
        row(list, "Arsenal").findViewById(R.id.buttonOddHome).performClick();
        row(list, "Bayern Munich").findViewById(R.id.buttonOddAway).performClick();
        EditText stake = main.findViewById(R.id.inputStake);
        stake.setText("10");
        // The payout is the stake times the total odds: 10 × 7.75 = 77.50, each shown to two
        // decimals.
        assertEquals("Total odds: 7.75 Payout: 77.50", ((TextView) main.findViewById(R.id.textSlipTotals)).getText().toString());
        stake.setText("0");
        // A zero stake is refused in the app before any request, so no placebetsport call reaches
        // the server.
        main.findViewById(R.id.buttonPlaceBet).performClick();
        assertTrue(ShadowToast.showedToast("Please enter a valid stake."));
        assertEquals(0, calls("placebetsport"));
    }

    @Test
    public void placingABetOrdersSavesAndPrintsIt() {
        installRawBt();
        MainActivity main = startMain();
        ListView list = loaded(main);
        row(list, "Arsenal").findViewById(R.id.buttonOddHome).performClick();
        row(list, "Bayern Munich").findViewById(R.id.buttonOddAway).performClick();
        ((EditText) main.findViewById(R.id.inputStake)).setText("5");
        main.findViewById(R.id.buttonPlaceBet).performClick();
        idleUntil(() -> ShadowToast.showedToast("Bet placed #100005001."));

        // One successful bet makes exactly one placebetsport and one executeOrder call, then
        // clears the slip and the stake and saves the bet as the last one with its stake of 5.
        assertEquals(1, calls("placebetsport"));
        assertEquals(1, calls("executeOrder"));
        assertEquals(0, ((ListView) main.findViewById(R.id.listSportsSlip)).getAdapter().getCount());
        assertEquals("", ((EditText) main.findViewById(R.id.inputStake)).getText().toString());
        assertTrue(LastBetStore.hasLastBet(main));
        assertEquals(5.0, LastBetStore.stake(main), 0.001);
        synchronized (server.state()) {
            // The cashier's balance and order count are read under the server lock because the
            // server changes them while it answers.
            assertEquals(255.0, server.state().cashier(101).balance, 0.001);
            assertEquals(4, server.state().cashier(101).orderCount);
        }
        // The ticket goes to the print queue, which shows its status dialog.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("print-status"));
    }

    @Test
    public void liveUpdateMergesPricesDropsClosedEventsAndTellsTheSlip() {
        MainActivity main = startMain();
        ListView list = loaded(main);
        row(list, "Arsenal").findViewById(R.id.buttonOddHome).performClick();
        row(list, "Sevilla").findViewById(R.id.buttonOddDraw).performClick();

        // Advancing the main looper by 30 seconds runs the next live update, after which the list
        // loses one closed event and goes from 22 rows to 21.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> list.getAdapter().getCount() == 21);
        View arsenal = row(list, "Arsenal");
        // Changed prices are merged into the existing row: home moves from 1.55 to 1.47, while the
        // unchanged draw stays.
        assertEquals("1\n1.47", text(arsenal, R.id.buttonOddHome));
        assertEquals("X\n4.10", text(arsenal, R.id.buttonOddDraw));
        ListView slip = main.findViewById(R.id.listSportsSlip);
        // The slip drops the pick on the closed event, keeps the other one at its new price, and
        // reports both facts in two toasts.
        assertEquals(1, slip.getAdapter().getCount());
        assertEquals("1X2: 1  @ 1.47", text(slip, 0, R.id.textSlipOdd));
        assertTrue(ShadowToast.showedToast("Unavailable selections were removed from the slip."));
        assertTrue(ShadowToast.showedToast("Some prices have changed."));
    }

    @Test
    public void getLastBetRestoresSlipAndStakeInSports() {
        installRawBt();
        MainActivity main = startMain();
        showSection(main, MainSection.GET_LAST_BET);
        // With nothing saved, the action screen says so and keeps its primary button disabled.
        assertEquals("No last bet saved.", ((TextView) main.findViewById(R.id.textActionStatus)).getText().toString());
        assertFalse(main.findViewById(R.id.buttonActionPrimary).isEnabled());

        showSection(main, MainSection.SPORTS);
        ListView list = loaded(main);
        row(list, "Arsenal").findViewById(R.id.buttonOddHome).performClick();
        row(list, "Inter").findViewById(R.id.buttonOddAway).performClick();
        ((EditText) main.findViewById(R.id.inputStake)).setText("2.5");
        main.findViewById(R.id.buttonPlaceBet).performClick();
        idleUntil(() -> LastBetStore.hasLastBet(main));

        showSection(main, MainSection.GET_LAST_BET);
        assertEquals("The last bet can be restored.", ((TextView) main.findViewById(R.id.textActionStatus)).getText().toString());
        // Restoring switches to SPORTS and refills the slip with the saved selections and stake,
        // with the stake shown to two decimals (2.5 becomes 2.50).
        main.findViewById(R.id.buttonActionPrimary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MainSection.SPORTS.name()));
        ListView slip = main.findViewById(R.id.listSportsSlip);
        idleUntil(() -> slip.getAdapter().getCount() == 2);
        assertEquals("1X2: 1  @ 1.55", text(slip, 0, R.id.textSlipOdd));
        assertEquals("1X2: 2  @ 3.50", text(slip, 1, R.id.textSlipOdd));
        assertEquals("2.50", ((EditText) main.findViewById(R.id.inputStake)).getText().toString());
    }

    @Test
    public void refusedBetKeepsTheSlipAndShowsWhy() {
        installRawBt();
        MainActivity main = startMain();
        ListView list = loaded(main);
        row(list, "Arsenal").findViewById(R.id.buttonOddHome).performClick();
        ((EditText) main.findViewById(R.id.inputStake)).setText("5");
        synchronized (server.state()) {
            // Logging out every session of cashier 101 on the server makes the next request fail
            // as not logged in, while the app still holds its token.
            server.state().logoutAll(server.state().cashier(101));
        }
        Button place = main.findViewById(R.id.buttonPlaceBet);
        place.performClick();
        TextView status = main.findViewById(R.id.textSportsStatus);
        idleUntil(() -> status.getText().toString().startsWith("Error"));
        assertEquals("Error: Session expired, please log in again", status.getText().toString());
        // The failure leaves the slip and the button as they were, never reaches executeOrder and
        // saves no last bet.
        assertEquals(1, ((ListView) main.findViewById(R.id.listSportsSlip)).getAdapter().getCount());
        assertTrue(place.isEnabled());
        assertEquals("Place bet", place.getText().toString());
        assertEquals(0, calls("executeOrder"));
        assertFalse(LastBetStore.hasLastBet(main));
    }

    @Test
    public void updateFromAForgottenTimestampReloadsEverything() {
        MainActivity main = startMain();
        ListView list = loaded(main);
        synchronized (server.state()) {
            // Moving the server's clock 11 minutes ahead makes the app's last update timestamp too
            // old, so the update is answered with the reload-all code and the app fetches every
            // page again.
            server.state().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(11)));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> pageSkips().size() == 6);
        // The reload reuses the same ListView and repeats the three page requests, so the list of
        // skips doubles.
        assertEquals(list, loaded(main));
        assertEquals("[0, 20, 22, 0, 20, 22]", pageSkips().toString());
        // The reloaded timestamp is current again: the next update merges changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> list.getAdapter().getCount() == 21);
    }

    // -- helpers -------------------------------------------------------------------------------

    /** The event list once the last (empty) page has been answered. */
    private static ListView loaded(MainActivity main) {
        ListView list = main.findViewById(R.id.listSportsEvents);
        TextView status = main.findViewById(R.id.textSportsStatus);
        String loading = main.getString(R.string.sports_loading);
        // 22 rows alone are not enough, because the status must also have left the loading text
        // once the empty last page is answered; contentEquals compares the view's CharSequence
        // without converting it.
        idleUntil(() -> list.getAdapter().getCount() == 22 && !loading.contentEquals(status.getText()));
        return list;
    }

    private List<Integer> pageSkips() {
        List<Integer> skips = new ArrayList<>();
        for (Request r : server.requests()) {
            // Paths are compared by suffix and ignore case, and requests without a skip parameter
            // are left out.
            if (r.path().toLowerCase().endsWith("getevents") && r.query("skip") != null) {
                skips.add(Integer.valueOf(r.query("skip")));
            }
        }
        return skips;
    }

    private static void search(MainActivity main, String query) {
        ((EditText) main.findViewById(R.id.inputSportsSearch)).setText(query);
    }

    private int calls(String path) {
        int n = 0;
        for (Request r : server.requests()) {
            // Because matching is by path suffix and ignores case, the count covers any route
            // whose path ends with the given name.
            if (r.path().toLowerCase().endsWith(path.toLowerCase())) {
                n++;
            }
        }
        return n;
    }

    private static String text(ListView list, int position, int id) {
        // getView with a null convertView builds a fresh row for that position, so each call
        // reflects the adapter's current data.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Clicks the odds dialog's option with that label. */
    private static void clickOption(ViewGroup groups, String label) {
        for (int r = 0; r < groups.getChildCount(); r++) {
            // Children that are not groups are skipped, and each group row is searched for an
            // option whose name text equals the label exactly.
            if (!(groups.getChildAt(r) instanceof ViewGroup)) continue;
            ViewGroup row = (ViewGroup) groups.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView name = row.getChildAt(c).findViewById(R.id.textOddName);
                if (name != null && name.getText().toString().equals(label)) {
                    row.getChildAt(c).performClick();
                    return;
                }
            }
        }
        // A label that matches no option fails the test instead of clicking nothing.
        throw new AssertionError("no option " + label);
    }

    private static View row(ListView list, String home) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (home.equals(((EventDto) list.getAdapter().getItem(i)).getHome())) {
                // The first event with that home team is used, and its row is built fresh by the
                // adapter.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no event of " + home);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The drawable's shadow records the resource id it was created from, which is then
        // compared with the expected mipmap.
        return shadowOf(((ImageView) row.findViewById(R.id.imageSport)).getDrawable()).getCreatedFromResId();
    }
}
