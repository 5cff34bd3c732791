/*
 * Authenticated request body for transfer queries, with its criteria in a nested filter.
 * TransferFilter has mutable fields and only a default constructor, so callers build it through
 * its static factories. Each factory sets a different subset of fields and leaves the rest null.
 * The factory chosen decides which criteria the filter carries.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class GetTransfersRequest extends AuthenticatedRequest {

    @SerializedName("filter")
    private final TransferFilter filter;

    public GetTransfersRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            TransferFilter filter) {
        super(terminalSecurityCode, language, userToken);
        this.filter = filter;
    }

    /**
     * Every field is a boxed type or a reference, so any criterion a factory does not set stays
     * null.
     */
    public static class TransferFilter {

        @SerializedName("fromDate")
        private String fromDate;

        @SerializedName("openOnly")
        private Boolean openOnly;

        @SerializedName("sortDesc")
        private Boolean sortDesc;

        @SerializedName("take")
        private Integer take;

        @SerializedName("toDate")
        private String toDate;

        @SerializedName("transferCode")
        private String transferCode;

        @SerializedName("transferId")
        private Integer transferId;

        @SerializedName("transferRequestTypes")
        private List<String> transferRequestTypes;

        @SerializedName("userId")
        private String userId;

        public static TransferFilter byTransferId(Integer transferId) {
            TransferFilter filter = new TransferFilter();
            filter.transferId = transferId;
            return filter;
        }

        /**
         * Sets only openOnly to true; every other criterion stays null.
         */
        public static TransferFilter openOnly() {
            TransferFilter filter = new TransferFilter();
            filter.openOnly = true;
            return filter;
        }

        public static TransferFilter byDateRange(String fromDate, String toDate) {
            TransferFilter filter = new TransferFilter();
            filter.fromDate = fromDate;
            filter.toDate = toDate;
            return filter;
        }

        /**
         * Matches a transfer code for a user and limits the request types to the single value
         * ONLINE_WITHDRAW_REQUEST.
         */
        public static TransferFilter byTransferCode(String transferCode, String userId) {
            TransferFilter filter = new TransferFilter();
            filter.transferCode = transferCode;
            filter.userId = userId;
            // Collections.singletonList returns an immutable list, so no more types can be added
            // to this filter later.
            filter.transferRequestTypes = Collections.singletonList("ONLINE_WITHDRAW_REQUEST");
            return filter;
        }

        /**
         * Sets openOnly false, sortDesc true, take 1 and the single type PREPAID_DEPOSIT for the
         * given user, so the request asks for one record.
         */
        public static TransferFilter byUserPrepaidDeposits(String userId) {
            TransferFilter filter = new TransferFilter();
            filter.userId = userId;
            filter.openOnly = false;
            filter.sortDesc = true;
            filter.take = 1;
            filter.transferRequestTypes = Collections.singletonList("PREPAID_DEPOSIT");
            return filter;
        }
    }
}
