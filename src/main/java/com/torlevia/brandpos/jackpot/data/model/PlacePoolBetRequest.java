/*
 * Body for placing a pool bet: the authenticated base fields, the pool id, and one PoolBet per
 * event carrying the chosen odd names. JackpotSlip.createRequest builds it from its picks.
 */
package com.torlevia.brandpos.jackpot.data.model;

import com.torlevia.brandpos.network.model.request.AuthenticatedRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacePoolBetRequest extends AuthenticatedRequest {
    @SerializedName("poolGameId")
    private final Long poolGameId;

    @SerializedName("bookingCode")
    private final String bookingCode;

    @SerializedName("bets")
    private final List<PoolBet> bets;

    public PlacePoolBetRequest(String terminalSecurityCode,
                               String language,
                               String userToken,
                               Long poolGameId,
                               List<PoolBet> bets) {
        super(terminalSecurityCode, language, userToken);
        this.poolGameId = poolGameId;
        // This constructor leaves bookingCode null in every request it builds.
        this.bookingCode = null;
        this.bets = bets;
    }

    /**
     * One event's selections. Picking more than one odd on an event multiplies the line count, as
     * computed in JackpotSlip.lineCount.
     */
    public static final class PoolBet {
        @SerializedName("eventId")
        private final long eventId;

        @SerializedName("odds")
        private final List<String> odds;

        public PoolBet(long eventId, List<String> odds) {
            this.eventId = eventId;
            this.odds = odds;
        }
    }
}
