/*
 * Extends ApiEnvelope with a list of cashout offers, each reduced to its error code.
 */
package com.torlevia.brandpos.network.model.response;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TurboCashoutResponse extends ApiEnvelope {

    @SerializedName("cashoutOffers")
    private List<CashoutOfferDto> cashoutOffers;

    /**
     * Null when the reply has no cashoutOffers key.
     */
    public List<CashoutOfferDto> getCashoutOffers() {
        return cashoutOffers;
    }

    public static class CashoutOfferDto {

        @SerializedName("errorCode")
        private int errorCode;

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * An offer succeeds only when its code is 0; a missing errorCode also deserializes to 0
         * and so counts as successful.
         */
        public boolean isSuccessful() {
            return errorCode == 0;
        }
    }
}
