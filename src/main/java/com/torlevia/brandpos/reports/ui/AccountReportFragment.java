/*
 * Builds an account statement request from a report period and a filter index. newInstance stores
 * the period's name in the fragment arguments. When the base class calls load with the selected
 * filter, load reads the period back (DAILY if absent) and asks the shared repository for
 * statements in the range that range picks.
 */
package com.torlevia.brandpos.reports.ui;

import android.os.Bundle;

import com.torlevia.brandpos.reports.data.ReportDateRange;

public final class AccountReportFragment extends ReportListFragment {

    private static final String ARG_PERIOD = "period";

    public enum Period {
        DAILY, WEEKLY, MONTHLY
    }

    public static AccountReportFragment newInstance(Period period) {
        AccountReportFragment fragment = new AccountReportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PERIOD, period.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void load(int filter) {
        // Only newInstance writes this argument, and it always writes a valid enum name, so
        // valueOf gets a name it knows.
        Period period = Period.valueOf(requireArguments().getString(ARG_PERIOD, Period.DAILY.name()));
        repository.loadStatements(range(period, filter));
    }

    /**
     * Filters 1 and 2 widen the window for each period: MONTHLY with filter 2 gives the last six
     * months, and WEEKLY with filter 1 gives the previous month. Any other filter, including 0,
     * falls back to today for DAILY and to the current month for the other two periods.
     */
    private static ReportDateRange range(Period period, int filter) {
        switch (period) {
            case MONTHLY:
                if (filter == 1) return ReportDateRange.lastMonths(3, ReportDateRange.PERIOD_MONTHLY);
                if (filter == 2) return ReportDateRange.lastMonths(6, ReportDateRange.PERIOD_MONTHLY);
                return ReportDateRange.currentMonth(ReportDateRange.PERIOD_MONTHLY);
            case WEEKLY:
                if (filter == 1) return ReportDateRange.previousMonth(ReportDateRange.PERIOD_WEEKLY);
                if (filter == 2) return ReportDateRange.lastMonths(3, ReportDateRange.PERIOD_WEEKLY);
                return ReportDateRange.currentMonth(ReportDateRange.PERIOD_WEEKLY);
            case DAILY:
            default:
                if (filter == 1) return ReportDateRange.lastDays(7);
                if (filter == 2) return ReportDateRange.lastDays(30);
                return ReportDateRange.today();
        }
    }
}
