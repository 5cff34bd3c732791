/*
 * Reply body for account reports on top of the common envelope; getReports gives an empty list
 * when the key is missing or null, so callers loop without a null check.
 */
package com.torlevia.brandpos.reports.data.model;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class GetAccountReportsResponse extends ApiEnvelope {

    @SerializedName("reports")
    private List<AccountReportDto> reports;

    public List<AccountReportDto> getReports() {
        return reports != null ? reports : Collections.emptyList();
    }
}
