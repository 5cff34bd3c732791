/*
 * Adds an amount to ApiEnvelope as a boxed Integer, so a reply without amount leaves null rather
 * than 0.
 */
package com.torlevia.brandpos.network.model.response;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

public class RegisterOrDepositPrepaidUserResponse extends ApiEnvelope {

    @SerializedName("amount")
    private Integer amount;

    public Integer getAmount() {
        return amount;
    }
}
