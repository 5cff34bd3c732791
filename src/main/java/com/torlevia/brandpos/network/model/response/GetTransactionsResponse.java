/*
 * Extends ApiEnvelope with the transactions field kept as a raw JsonElement, so callers decide
 * whether it is an array or an object.
 */
package com.torlevia.brandpos.network.model.response;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class GetTransactionsResponse extends ApiEnvelope {

    @SerializedName("transactions")
    private JsonElement transactions;

    public JsonElement getTransactions() {
        return transactions;
    }
}
