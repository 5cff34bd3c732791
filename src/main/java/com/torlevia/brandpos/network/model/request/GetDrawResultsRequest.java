/*
 * Request body for draw results. It is built only through two factories, each of which fills one
 * query mode and leaves the other fields null.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class GetDrawResultsRequest {

    @SerializedName("drawId")
    private final Long drawId;

    @SerializedName("lotteryTypeId")
    private final Long lotteryTypeId;

    @SerializedName("startDateTime")
    private final String startDateTime;

    /**
     * Asks for a single draw; lotteryTypeId and startDateTime stay null.
     */
    public static GetDrawResultsRequest forDraw(Long drawId) {
        return new GetDrawResultsRequest(drawId, null, null);
    }

    /**
     * Asks for a lottery type from a start time passed as a string; drawId stays null.
     */
    public static GetDrawResultsRequest since(Long lotteryTypeId, String startDateTimeIso) {
        return new GetDrawResultsRequest(null, lotteryTypeId, startDateTimeIso);
    }

    private GetDrawResultsRequest(Long drawId, Long lotteryTypeId, String startDateTime) {
        this.drawId = drawId;
        this.lotteryTypeId = lotteryTypeId;
        this.startDateTime = startDateTime;
    }
}
