/*
 * Page of events returned by the GetEvents endpoint, with the page count, the total count, a last
 * timestamp and active coupon ids kept as raw JSON.
 */
package com.torlevia.brandpos.sports.data.model;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class GetEventsResponse extends ApiEnvelope {
    @SerializedName("data")
    private List<EventDto> data;

    @SerializedName("ec")
    private Integer eventCount;

    @SerializedName("tec")
    private Integer totalEventCount;

    /**
     * Null when the response has no lts key, so it must be checked before unboxing into a long.
     */
    @SerializedName("lts")
    private Long lastTimestamp;

    @SerializedName("acid")
    private JsonElement activeCouponIds;

    /**
     * Never null: a missing data array becomes an immutable empty list.
     */
    public List<EventDto> getData() {
        return data != null ? data : Collections.emptyList();
    }

    public Integer getEventCount() {
        return eventCount;
    }

    public Integer getTotalEventCount() {
        return totalEventCount;
    }

    public Long getLastTimestamp() {
        return lastTimestamp;
    }

    public JsonElement getActiveCouponIds() {
        return activeCouponIds;
    }
}
