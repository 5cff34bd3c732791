/*
 * Requests transactions through the shared repository for the last hour (filter 0), the last six
 * hours (filter 1) or today (any other filter).
 */
package com.torlevia.brandpos.reports.ui;

import com.torlevia.brandpos.reports.data.ReportDateRange;

public class TransactionsFragment extends ReportListFragment {

    @Override
    void load(int filter) {
        ReportDateRange range;
        if (filter == 0) range = ReportDateRange.lastHours(1);
        else if (filter == 1) range = ReportDateRange.lastHours(6);
        else range = ReportDateRange.today();
        repository.loadTransactions(range);
    }
}
