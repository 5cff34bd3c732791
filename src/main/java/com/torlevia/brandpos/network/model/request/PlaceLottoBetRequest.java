/*
 * Authenticated request body for placing a lottery bet. It combines payment, bet type, draw,
 * number of draws, lottery type, bet numbers and selected lines. The constructor takes every value
 * except groupId and copies each one straight through.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class PlaceLottoBetRequest extends AuthenticatedRequest {

    /**
     * groupId is not a constructor parameter; the constructor always sets it to 0.
     */
    @SerializedName("groupId")
    private final int groupId;

    @SerializedName("payment")
    private final double payment;

    @SerializedName("betTypeId")
    private final long betTypeId;

    /**
     * drawId is the only boxed number, so it alone can be null. The other ids and counts are
     * primitives and are always written.
     */
    @SerializedName("drawId")
    private final Long drawId;

    @SerializedName("numberOfDraws")
    private final int numberOfDraws;

    @SerializedName("lotteryTypeId")
    private final long lotteryTypeId;

    @SerializedName("isSpecialJackpot")
    private final boolean isSpecialJackpot;

    /**
     * The bet numbers go out as one preformatted string. This class does no parsing or validation
     * of them.
     */
    @SerializedName("betNumbers")
    private final String betNumbers;

    @SerializedName("selectedLines")
    private final int selectedLines;

    @SerializedName("bookingCodeOrigin")
    private final String bookingCodeOrigin;

    public PlaceLottoBetRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            double payment,
            long betTypeId,
            Long drawId,
            int numberOfDraws,
            long lotteryTypeId,
            boolean isSpecialJackpot,
            String betNumbers,
            int selectedLines,
            String bookingCodeOrigin) {
        super(terminalSecurityCode, language, userToken);
        this.groupId = 0;
        this.payment = payment;
        this.betTypeId = betTypeId;
        this.drawId = drawId;
        this.numberOfDraws = numberOfDraws;
        this.lotteryTypeId = lotteryTypeId;
        this.isSpecialJackpot = isSpecialJackpot;
        this.betNumbers = betNumbers;
        this.selectedLines = selectedLines;
        this.bookingCodeOrigin = bookingCodeOrigin;
    }
}
