/*
 * Request body for an instant win bet that names a game id, a ticket count and a stake. All three
 * are boxed, so nulls are possible, and no total is computed here.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class PlaceInstantWinBetRequest {

    @SerializedName("fastGameId")
    private final Long fastGameId;

    @SerializedName("numberOfTickets")
    private final Integer numberOfTickets;

    @SerializedName("stake")
    private final Integer stake;

    public PlaceInstantWinBetRequest(Long fastGameId, Integer numberOfTickets, Integer stake) {
        this.fastGameId = fastGameId;
        this.numberOfTickets = numberOfTickets;
        this.stake = stake;
    }
}
