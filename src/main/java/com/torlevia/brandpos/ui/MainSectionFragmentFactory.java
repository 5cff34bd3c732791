/*
 * Picks the fragments shown for a MainSection. createMenuBar builds the bar above the content and
 * createContent builds the content itself. dispatchFilter forwards a chosen filter and query to
 * the content fragment registered under the section's name() tag, when that fragment implements
 * SectionFilterTarget. The class holds no state and is used only through static calls.
 */
package com.torlevia.brandpos.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.actions.ui.CommissionFragment;
import com.torlevia.brandpos.actions.ui.DepositFragment;
import com.torlevia.brandpos.actions.ui.LastBetFragment;
import com.torlevia.brandpos.actions.ui.LastTicketFragment;
import com.torlevia.brandpos.actions.ui.PrepaidFragment;
import com.torlevia.brandpos.actions.ui.TicketLookupFragment;
import com.torlevia.brandpos.actions.ui.VoucherFragment;
import com.torlevia.brandpos.actions.ui.WithdrawFragment;
import com.torlevia.brandpos.expenses.ui.CreateExpenseFragment;
import com.torlevia.brandpos.expenses.ui.ExpensesFragment;
import com.torlevia.brandpos.help.ui.AboutFragment;
import com.torlevia.brandpos.help.ui.CallMeFragment;
import com.torlevia.brandpos.help.ui.ChangePinFragment;
import com.torlevia.brandpos.help.ui.RefreshFragment;
import com.torlevia.brandpos.help.ui.SendErrorFileFragment;
import com.torlevia.brandpos.help.ui.SupportFragment;
import com.torlevia.brandpos.instantwin.ui.InstantWinFragment;
import com.torlevia.brandpos.jackpot.ui.JackpotFragment;
import com.torlevia.brandpos.lotto.ui.LottoFragment;
import com.torlevia.brandpos.lotto.ui.RapidosFragment;
import com.torlevia.brandpos.products.ui.UnavailableProductFragment;
import com.torlevia.brandpos.products.ui.WebProductFragment;
import com.torlevia.brandpos.reports.ui.AccountReportFragment;
import com.torlevia.brandpos.reports.ui.StatementsFragment;
import com.torlevia.brandpos.reports.ui.TransfersFragment;
import com.torlevia.brandpos.sports.ui.Sports2Fragment;
import com.torlevia.brandpos.sports.ui.SportsFragment;
import com.torlevia.brandpos.sports.ui.SportsMenuBarFragment;

public final class MainSectionFragmentFactory {

    /**
     * Receives the chosen filter index together with the search query for a section.
     */
    public interface FilterListener {
        void onSectionFilterChanged(MainSection section, int filter,
                                    String query);
    }

    private MainSectionFragmentFactory() {
    }

    /**
     * Sections without a dedicated case fall through to the generic SectionMenuBarFragment:
     * VIRTUAL, SPIN_WIN, CASINO, LOTTO_5_90, EXPENSES and every action and help section.
     */
    public static Fragment createMenuBar(MainSection section) {
        switch (section) {
            // Both sports sections get the same sports bar, which receives the section passed in.
            case SPORTS:
            case SPORTS2:
                return SportsMenuBarFragment.newInstance(section);
            // Search bars get only the section and a hint, and LOTTO and RAPIDOS share one hint.
            case JACKPOT:
                return SearchMenuBarFragment.newInstance(
                        section, R.string.jackpot_search_hint);
            case LOTTO:
            case RAPIDOS:
                return SearchMenuBarFragment.newInstance(
                        section, R.string.lotto_search_hint);
            case INSTANT_WIN:
                return SearchMenuBarFragment.newInstance(
                        section, R.string.instant_win_search_hint);
            // Report bars each get three period labels, and the set differs per section. DAILY
            // offers today, seven days and thirty days, while TRANSFERS starts with an open
            // period.
            case STATEMENTS:
                return PeriodMenuBarFragment.newInstance(section,
                        R.string.period_one_hour,
                        R.string.period_six_hours,
                        R.string.period_today);
            case DAILY:
                return PeriodMenuBarFragment.newInstance(section,
                        R.string.period_today,
                        R.string.period_seven_days,
                        R.string.period_thirty_days);
            case WEEKLY:
                return PeriodMenuBarFragment.newInstance(section,
                        R.string.period_current_month,
                        R.string.period_last_month,
                        R.string.period_three_months);
            case MONTHLY:
                return PeriodMenuBarFragment.newInstance(section,
                        R.string.period_current_month,
                        R.string.period_three_months,
                        R.string.period_six_months);
            case TRANSFERS:
                return PeriodMenuBarFragment.newInstance(section,
                        R.string.period_open,
                        R.string.period_today,
                        R.string.period_seven_days);
            default:
                return SectionMenuBarFragment.newInstance(section);
        }
    }

    /**
     * Every constant has its own case here, so a MainSection constant added without a case reaches
     * the default and throws IllegalArgumentException at run time.
     */
    public static Fragment createContent(MainSection section) {
        switch (section) {
            case SPORTS:
                return new SportsFragment();
            case SPORTS2:
                return new Sports2Fragment();
            case JACKPOT:
                return new JackpotFragment();
            case LOTTO:
                return new LottoFragment();
            case RAPIDOS:
                return new RapidosFragment();
            case INSTANT_WIN:
                return new InstantWinFragment();
            case STATEMENTS:
                return new StatementsFragment();
            // DAILY, WEEKLY and MONTHLY share AccountReportFragment and differ only in the Period
            // passed to newInstance.
            case DAILY:
                return AccountReportFragment.newInstance(
                        AccountReportFragment.Period.DAILY);
            case WEEKLY:
                return AccountReportFragment.newInstance(
                        AccountReportFragment.Period.WEEKLY);
            case MONTHLY:
                return AccountReportFragment.newInstance(
                        AccountReportFragment.Period.MONTHLY);
            case TRANSFERS:
                return new TransfersFragment();
            // These three products get an UnavailableProductFragment carrying their menu title
            // instead of a product screen.
            case VIRTUAL:
                return UnavailableProductFragment.newInstance(
                        R.string.menu_virtual);
            case SPIN_WIN:
                return UnavailableProductFragment.newInstance(
                        R.string.menu_spin_win);
            case CASINO:
                return UnavailableProductFragment.newInstance(
                        R.string.menu_casino);
            // LOTTO_5_90 is the only section sent to WebProductFragment.
            case LOTTO_5_90:
                return WebProductFragment.newInstance(
                        WebProductFragment.Product.LOTTO_5_90);
            case EXPENSES:
                return new ExpensesFragment();
            case GET_LAST_BET:
                return new LastBetFragment();
            case LOAD_LAST_TICKET:
                return new LastTicketFragment();
            // GET_BOOKING_BET reuses TicketLookupFragment in BOOKING mode rather than having a
            // fragment of its own.
            case GET_BOOKING_BET:
                return TicketLookupFragment.newInstance(
                        TicketLookupFragment.Mode.BOOKING);
            case DEPOSIT:
                return new DepositFragment();
            case WITHDRAW:
                return new WithdrawFragment();
            case RECHARGE_VOUCHER:
                return new VoucherFragment();
            case PREPAID:
                return new PrepaidFragment();
            case CREATE_EXPENSE:
                return new CreateExpenseFragment();
            case COMMISSION:
                return new CommissionFragment();
            case SUPPORT:
                return new SupportFragment();
            case SEND_ERROR_FILE:
                return new SendErrorFileFragment();
            case CALL_ME:
                return new CallMeFragment();
            case REFRESH:
                return new RefreshFragment();
            case CHANGE_PIN:
                return new ChangePinFragment();
            case ABOUT:
                return new AboutFragment();
            default:
                throw new IllegalArgumentException(
                        "Unhandled section: " + section);
        }
    }

    public static void dispatchFilter(FragmentManager manager,
                                      MainSection section,
                                      int filter,
                                      String query) {
        // Finds a fragment only if it was added under the exact section.name() tag. A missing
        // fragment gives null, which fails the instanceof test, and so does a fragment that does
        // not implement SectionFilterTarget. In both cases the filter and query are dropped
        // without notice.
        Fragment fragment = manager.findFragmentByTag(section.name());
        if (fragment instanceof SectionFilterTarget) {
            ((SectionFilterTarget) fragment).setFilter(filter, query);
        }
    }
}
