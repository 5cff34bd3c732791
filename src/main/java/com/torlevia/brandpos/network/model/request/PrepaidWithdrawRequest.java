/*
 * Standalone request body that withdraws an amount using a prepaid code and pin.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class PrepaidWithdrawRequest {

    @SerializedName("withdrawAmount")
    private final Double withdrawAmount;

    /**
     * The prepaid and pin keys are capitalised, as in GetPrepaidUserRequest, while withdrawAmount
     * is not.
     */
    @SerializedName("PrepaidCode")
    private final String prepaidCode;

    @SerializedName("PinCode")
    private final String pinCode;

    public PrepaidWithdrawRequest(Double withdrawAmount, String prepaidCode, String pinCode) {
        this.withdrawAmount = withdrawAmount;
        this.prepaidCode = prepaidCode;
        this.pinCode = pinCode;
    }
}
