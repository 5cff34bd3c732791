/*
 * Extends ApiEnvelope with the transfers field kept as a raw JsonElement, which callers inspect
 * and convert themselves.
 */
package com.torlevia.brandpos.network.model.response;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class GetTransfersResponse extends ApiEnvelope {

    @SerializedName("transfers")
    private JsonElement transfers;

    public JsonElement getTransfers() {
        return transfers;
    }
}
