/*
 * Drives the Lotto, Rapidos, Jackpot and Instant Win screens with Robolectric in a landscape
 * 1280×800 dp configuration, clicking rows and buttons and checking the texts, toasts and orders
 * the server records. Each test starts the main activity, opens a section, waits for the product
 * list to fill from the server, builds a slip and places it after calling installRawBt. The
 * helpers `row`, `odd` and `click` run the main looper before reading views or after clicking, so
 * adapters have laid out their children and posted work has run.
 */
package com.torlevia.brandpos;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torlevia.brandpos.instantwin.ui.InstantWinFragment;
import com.torlevia.brandpos.jackpot.ui.JackpotFragment;
import com.torlevia.brandpos.lotto.ui.LottoFragment;
import com.torlevia.brandpos.lotto.ui.RapidosFragment;
import com.torlevia.brandpos.ui.MainSection;

import java.time.Clock;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lotto, Rapidos, Jackpot and Instant Win sales against the stand-in back-end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SalesTest extends AppTestSupport {

    @Test
    public void lottoPicksLinesPlacesAndPrints() {
        MainActivity main = startMain();
        LottoFragment f = showSection(main, MainSection.LOTTO);
        AbsListView products = f.requireView().findViewById(R.id.listLottoProducts);
        // Products arrive in a server reply, so the count stays 0 until the looper has delivered
        // it.
        idleUntil(() -> products.getCount() > 0);
        assertEquals(2, products.getCount());
        String meta = text(row(products, 0), R.id.textLottoMeta);
        // Only the two ends of the meta text are pinned, and the text is the assertion message
        // when it fails.
        assertTrue(meta, meta.startsWith("6 / 49") && meta.endsWith("  •  1500000"));

        // With the query "euro" the list narrows from two products to one.
        search(main, "euro");
        assertEquals(1, products.getCount());
        assertEquals("Euro Stars 5+2", text(row(products, 0), R.id.textLottoTitle));
        row(products, 0).performClick();
        AbsListView mains = f.requireView().findViewById(R.id.gridLottoMain);
        AbsListView bonus = f.requireView().findViewById(R.id.gridLottoBonus);
        // Grid positions are zero-based, so number n sits at position n - 1; four of the five main
        // numbers are picked here, so adding the line is refused.
        for (int n : new int[]{3, 11, 25, 40}) {
            row(mains, n - 1).performClick();
        }
        click(f, R.id.buttonLottoAddLine);
        assertEquals("Please pick all the numbers first.", ShadowToast.getTextOfLatestToast());
        // The 7 is a sixth main pick and is ignored, because the line is already full: the hint
        // reads 5 of 5 and the slip line has no 7.
        for (int n : new int[]{50, 7}) {
            row(mains, n - 1).performClick();
        }
        assertEquals("Euro Stars 5+2: 5 of 5 numbers picked", text(f.requireView(), R.id.textLottoPickHint));
        // Bonus positions 1 and 11 are the numbers 2 and 12, as the slip line below shows.
        row(bonus, 1).performClick();
        row(bonus, 11).performClick();
        click(f, R.id.buttonLottoAddLine);
        assertEquals("1.  3, 11, 25, 40, 50 + 2, 12", text(row(f.requireView().findViewById(R.id.listLottoSlip), 0), R.id.textLottoSlipLine));
        // The same five numbers and two bonus numbers are picked again in reverse order, and the
        // line is still refused, so the duplicate check does not depend on pick order.
        for (int n : new int[]{50, 40, 25, 11, 3}) {
            row(mains, n - 1).performClick();
        }
        row(bonus, 11).performClick();
        row(bonus, 1).performClick();
        click(f, R.id.buttonLottoAddLine);
        assertEquals("This line is already on the slip.", ShadowToast.getTextOfLatestToast());
        // The quick pick adds a second line, and the two lines together cost 5.00, the same amount
        // the placed order carries below.
        click(f, R.id.buttonLottoQuickPick);
        assertEquals("Lines: 2 Total: 5.00", text(f.requireView(), R.id.textLottoTotals));
        // The open game comes back when its view is destroyed and made again.
        main.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.containerLottoPicker).getVisibility());

        installRawBt();
        // The print-status dialog asserted at the end only appears once the order is accepted, and
        // installRawBt is called before placing.
        click(f, R.id.buttonLottoPlace);
        // After a successful bet the screen returns from the picker to the product list, which
        // marks the end of the placing round trip.
        idleUntil(() -> f.requireView().findViewById(R.id.listLottoProducts).getVisibility() == View.VISIBLE);
        State.Order order = server.state().orders().get(0);
        assertEquals(5.0, order.amount, 0.001);
        // The toast quotes the order number the server assigned.
        assertEquals("Bet placed (" + order.orderNumber + ").", ShadowToast.getTextOfLatestToast());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("print-status"));
    }

    @Test
    public void rapidosShowsOnlyBetType6GamesPricedByTier() {
        MainActivity main = startMain();
        RapidosFragment f = showSection(main, MainSection.RAPIDOS);
        AbsListView products = f.requireView().findViewById(R.id.listLottoProducts);
        idleUntil(() -> products.getCount() > 0);
        // Only two games are listed on this screen, in the order the next two lines check.
        assertEquals(2, products.getCount());
        assertEquals("Rapidos 8/20", text(row(products, 0), R.id.textLottoTitle));
        assertEquals("Rapidos Keno 4/30", text(row(products, 1), R.id.textLottoTitle));
        row(products, 0).performClick();
        // Three quick picks on Rapidos 8/20 give 2.40, while the next test shows one line of the
        // same game at 1.00, so the price per line falls as lines are added.
        for (int i = 0; i < 3; i++) {
            click(f, R.id.buttonLottoQuickPick);
        }
        assertEquals("Lines: 3 Total: 2.40", text(f.requireView(), R.id.textLottoTotals));
        installRawBt();
        click(f, R.id.buttonLottoPlace);
        // The test waits on the server's order list rather than a change in the UI.
        idleUntil(() -> !server.state().orders().isEmpty());
        assertEquals(2.4, server.state().orders().get(0).amount, 0.001);
    }

    @Test
    public void lottoBetRefusedByTheBackEndShowsItsTextAndKeepsTheSlip() {
        MainActivity main = startMain();
        RapidosFragment f = showSection(main, MainSection.RAPIDOS);
        AbsListView products = f.requireView().findViewById(R.id.listLottoProducts);
        idleUntil(() -> products.getCount() > 0);
        row(products, 0).performClick();
        click(f, R.id.buttonLottoQuickPick);
        // The server state is locked while its clock changes, since it is read from the server's
        // threads; moving it 10 minutes ahead makes the server reject the bet as closed.
        synchronized (server.state()) {
            server.state().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(10)));
        }
        installRawBt();
        Button place = f.requireView().findViewById(R.id.buttonLottoPlace);
        place.performClick();
        // Place is disabled while the request is in flight and comes back on when the reply
        // arrives.
        idleUntil(place::isEnabled);
        assertEquals("Error: Betting on this draw is closed", ShadowToast.getTextOfLatestToast());
        // A refused bet leaves the one quick-picked line and its 1.00 total on the slip.
        assertEquals("Lines: 1 Total: 1.00", text(f.requireView(), R.id.textLottoTotals));
        assertTrue(server.state().orders().isEmpty());

        // A recreated screen reopens the open game once the games have loaded.
        ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        controller.recreate();
        // Section fragments are tagged with their enum name, so the new activity's instance can be
        // looked up directly.
        RapidosFragment again = (RapidosFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(MainSection.RAPIDOS.name());
        idleUntil(() -> again.requireView().findViewById(R.id.containerLottoPicker).getVisibility() == View.VISIBLE);
        // The open game is reopened but its picks are not, so the hint counts 0 of 8.
        assertEquals("Rapidos 8/20: 0 of 8 numbers picked", text(again.requireView(), R.id.textLottoPickHint));
    }

    @Test
    public void jackpotPicksEveryEventWithinMaxLinesAndPrints() {
        MainActivity main = startMain();
        JackpotFragment f = showSection(main, MainSection.JACKPOT);
        AbsListView list = f.requireView().findViewById(R.id.listJackpot);
        idleUntil(() -> list.getCount() > 0);
        assertEquals(2, list.getCount());
        // Search works the same way on the pool list, and clearing it on the next step restores
        // both pools.
        search(main, "basket");
        assertEquals(1, list.getCount());
        assertEquals("Basketball Six", text(row(list, 0), R.id.textPoolTitle));
        search(main, "");
        row(list, 0).performClick();
        // Clicking a pool swaps the same list to that pool's four events.
        idleUntil(() -> list.getCount() == 4);
        Button place = f.requireView().findViewById(R.id.buttonJackpotPlace);
        // Random picks one outcome per event: one line at 2 per line, total 2.
        click(f, R.id.buttonJackpotRandom);
        assertEquals("Lines: 1 Per line: 2 Total: 2", text(f.requireView(), R.id.textJackpotTotals));
        assertTrue(place.isEnabled());
        click(f, R.id.buttonJackpotClear);
        odd(list, 0, 0).performClick();
        odd(list, 0, 1).performClick();
        // Event 0 has two picks and event 1 has one; event 2 is cancelled and cannot be picked,
        // and Place stays off while event 3 has no pick.
        odd(list, 1, 2).performClick();
        assertEquals("Cancelled", ((Button) odd(list, 2, 0)).getText().toString());
        assertFalse(odd(list, 2, 0).isEnabled());
        assertFalse(place.isEnabled());
        odd(list, 3, 0).performClick();
        odd(list, 3, 1).performClick();
        odd(list, 3, 2).performClick();
        odd(list, 1, 0).performClick();
        // With picks of 2, 2, the cancelled event and 3 per event, 2 × 2 × 3 = 12 lines at 2 each,
        // 24; Place stays off because that exceeds the pool's line limit.
        assertEquals("Lines: 12 Per line: 2 Total: 24", text(f.requireView(), R.id.textJackpotTotals));
        assertFalse(place.isEnabled());
        // Clicking a picked odd again removes it, so event 1 is back to one pick: 2 × 1 × 3 = 6
        // lines, 12 in total, which can be placed.
        odd(list, 1, 0).performClick();
        assertEquals("Lines: 6 Per line: 2 Total: 12", text(f.requireView(), R.id.textJackpotTotals));
        installRawBt();
        click(f, R.id.buttonJackpotPlace);
        // After placing, the list goes back to the two pools.
        idleUntil(() -> list.getCount() == 2);
        State.Order order = server.state().orders().get(0);
        assertEquals(12.0, order.amount, 0.001);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("print-status"));
        // The printed ticket is acknowledged under the order's id.
        idleUntil(() -> order.printed);
    }

    @Test
    public void instantWinBuysTicketsAndPrints() {
        MainActivity main = startMain();
        InstantWinFragment f = showSection(main, MainSection.INSTANT_WIN);
        AbsListView list = f.requireView().findViewById(R.id.listInstantWin);
        idleUntil(() -> list.getCount() > 0);
        assertEquals(3, list.getCount());
        search(main, "gold");
        assertEquals(1, list.getCount());
        // The game is chosen through the list's item click listener, not a click on the row view.
        list.performItemClick(row(list, 0), 0, 0);
        idle();
        assertEquals("Gold Rush", text(f.requireView(), R.id.textInstantWinGame));
        // Minus is disabled at the start, where the ticket count is 0.
        assertFalse(f.requireView().findViewById(R.id.buttonInstantWinMinus).isEnabled());
        for (int i = 0; i < 9; i++) {
            click(f, R.id.buttonInstantWinPlus);
        }
        assertEquals("9", text(f.requireView(), R.id.textInstantWinTickets));
        // Nine tickets is the most; Plus is disabled at that point.
        assertFalse(f.requireView().findViewById(R.id.buttonInstantWinPlus).isEnabled());
        for (int i = 0; i < 6; i++) {
            click(f, R.id.buttonInstantWinMinus);
        }
        // Nine minus six leaves 3 tickets: 3 × 5 = 15, the amount the order carries.
        assertEquals("Ticket price: 5, total: 15", text(f.requireView(), R.id.textInstantWinTotals));
        installRawBt();
        click(f, R.id.buttonInstantWinPlace);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("print-status") != null);
        assertEquals(15.0, server.state().orders().get(0).amount, 0.001);
        // After the purchase the screen resets to having no game chosen.
        assertEquals("Select a game", text(f.requireView(), R.id.textInstantWinGame));
    }

    // -- helpers --------------------------------------------------------------------------------

    /** Types into the section's search bar in the menu bar. */
    private static void search(MainActivity main, String query) {
        ((EditText) main.findViewById(R.id.menuBarContainer).findViewById(R.id.inputSectionSearch)).setText(query);
        // Setting the text triggers filtering, and idling lets the list apply it before the caller
        // reads the count.
        idle();
    }

    /** The shown row of a list or grid at that adapter position, after layout. */
    private static View row(AbsListView list, int position) {
        // Running the looper first lets a freshly changed adapter lay out its children.
        idle();
        // getChildAt counts from the first visible row, so the adapter position is shifted by it;
        // a row scrolled out of view yields null and fails the assertion.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", child);
        return child;
    }

    /** The odd button of an event row in the jackpot list. */
    private static View odd(AbsListView list, int event, int odd) {
        // Each event row holds its odd buttons in layoutPoolOdds, indexed from 0 in display order.
        return ((ViewGroup) row(list, event).findViewById(R.id.layoutPoolOdds)).getChildAt(odd);
    }

    private static void click(androidx.fragment.app.Fragment f, int id) {
        f.requireView().findViewById(id).performClick();
        // Idling after the click runs the work the click posted before the test reads the screen.
        idle();
    }

    private static String text(View parent, int id) {
        // Fails with a ClassCastException if the id belongs to a view other than a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
