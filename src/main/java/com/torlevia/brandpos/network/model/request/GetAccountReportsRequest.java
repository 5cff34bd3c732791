/*
 * Authenticated request body that nests the date range and time period under a filter object
 * instead of sending them at the top level.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class GetAccountReportsRequest extends AuthenticatedRequest {

    @SerializedName("filter")
    private final AccountReportFilter filter;

    public GetAccountReportsRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            String dateFrom,
            String dateTo,
            String timePeriod) {
        super(terminalSecurityCode, language, userToken);
        // The constructor builds the filter itself, so callers pass plain strings and the JSON
        // takes the shape filter: {dateFrom, dateTo, timePeriod}.
        this.filter = new AccountReportFilter(dateFrom, dateTo, timePeriod);
    }

    /**
     * Nested filter object. All three values are strings passed through unchanged, with no date
     * format check.
     */
    public static class AccountReportFilter {

        @SerializedName("dateFrom")
        private final String dateFrom;

        @SerializedName("dateTo")
        private final String dateTo;

        @SerializedName("timePeriod")
        private final String timePeriod;

        public AccountReportFilter(String dateFrom, String dateTo, String timePeriod) {
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
            this.timePeriod = timePeriod;
        }
    }
}
