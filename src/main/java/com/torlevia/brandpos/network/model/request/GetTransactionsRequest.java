/*
 * Authenticated request body that nests its date range under a filter key.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class GetTransactionsRequest extends AuthenticatedRequest {

    @SerializedName("filter")
    private final DateRangeFilter filter;

    public GetTransactionsRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            String fromDate,
            String toDate) {
        super(terminalSecurityCode, language, userToken);
        // The constructor wraps the two dates into the filter, which produces filter: {fromDate,
        // toDate} in the JSON.
        this.filter = new DateRangeFilter(fromDate, toDate);
    }

    /**
     * Nested date range. Both strings pass through as given, with no check that fromDate comes
     * before toDate.
     */
    public static class DateRangeFilter {

        @SerializedName("fromDate")
        private final String fromDate;

        @SerializedName("toDate")
        private final String toDate;

        public DateRangeFilter(String fromDate, String toDate) {
            this.fromDate = fromDate;
            this.toDate = toDate;
        }
    }
}
