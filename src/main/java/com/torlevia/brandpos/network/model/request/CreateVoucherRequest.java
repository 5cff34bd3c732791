/*
 * Request body with only a currency id and an amount. Both are primitives, so neither can be null
 * or left out of the JSON.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class CreateVoucherRequest {

    @SerializedName("currencyId")
    private final long currencyId;

    @SerializedName("amount")
    private final double amount;

    public CreateVoucherRequest(long currencyId, double amount) {
        this.currencyId = currencyId;
        this.amount = amount;
    }
}
