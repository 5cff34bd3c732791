/*
 * Result of executing an order: the order itself plus next-bet bonus rows, on top of the
 * ApiEnvelope fields.
 */
package com.torlevia.brandpos.sports.data.model;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.torlevia.brandpos.network.model.response.OrderDto;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class ExecuteOrderResponse extends ApiEnvelope {
    @SerializedName("order")
    private OrderDto order;

    /**
     * Kept as a raw JsonElement, so its shape is left for the caller to inspect; null when the key
     * is absent.
     */
    @SerializedName("nextBetBonusRows")
    private JsonElement nextBetBonusRows;

    public OrderDto getOrder() {
        return order;
    }

    public JsonElement getNextBetBonusRows() {
        return nextBetBonusRows;
    }
}
