/*
 * Filter 0 requests only open transfers. Filter 2 requests transfers in the last seven days, and
 * any other filter requests today's transfers, passing the range's from and to bounds.
 */
package com.torlevia.brandpos.reports.ui;

import com.torlevia.brandpos.network.model.request.GetTransfersRequest;
import com.torlevia.brandpos.reports.data.ReportDateRange;

public class TransfersFragment extends ReportListFragment {

    @Override
    void load(int filter) {
        if (filter == 0) {
            repository.loadTransfers(GetTransfersRequest.TransferFilter.openOnly());
            return;
        }
        ReportDateRange range = filter == 2 ? ReportDateRange.lastDays(7) : ReportDateRange.today();
        repository.loadTransfers(GetTransfersRequest.TransferFilter.byDateRange(range.from, range.to));
    }
}
