/*
 * Builds the body for placing a bet: the AuthenticatedRequest fields plus a booking code, stake
 * rows, single selections, an optional bet builder model and an authorization key. The nested
 * classes form a tree that Gson writes as nested JSON objects: rows and selections are lists at
 * the top, and the bet builder model holds events, each with its own selections. Every field is
 * final and set only in a constructor, but lists are stored as passed, so changes the caller makes
 * to them before serialization still show up.
 */
package com.torlevia.brandpos.sports.data.model;

import com.torlevia.brandpos.network.model.request.AuthenticatedRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaceBetRequest extends AuthenticatedRequest {
    @SerializedName("bookingCode")
    private final String bookingCode;

    @SerializedName("rows")
    private final List<BetRow> rows;

    @SerializedName("selections")
    private final List<BetSelection> selections;

    @SerializedName("betBuilderModel")
    private final BetBuilderModel betBuilderModel;

    @SerializedName("authorizationKey")
    private final String authorizationKey;

    public PlaceBetRequest(String terminalSecurityCode, String language, String clientToken,
                           String bookingCode, List<BetRow> rows, List<BetSelection> selections,
                           BetBuilderModel betBuilderModel, String authorizationKey) {
        super(terminalSecurityCode, language, clientToken);
        this.bookingCode = bookingCode;
        this.rows = rows;
        this.selections = selections;
        this.betBuilderModel = betBuilderModel;
        this.authorizationKey = authorizationKey;
    }

    /**
     * One stake row. amount is sent as a string rather than a number, and the bonus amount and the
     * next-bet bonus order id are wrappers that may be null.
     */
    public static class BetRow {
        @SerializedName("amount")
        private final String amount;
        @SerializedName("selectionKeys")
        private final List<String> selectionKeys;
        @SerializedName("rowBonusAmount")
        private final Double rowBonusAmount;
        @SerializedName("nextBetBonusOrderId")
        private final Long nextBetBonusOrderId;

        public BetRow(String amount, List<String> selectionKeys, Double rowBonusAmount, Long nextBetBonusOrderId) {
            this.amount = amount;
            this.selectionKeys = selectionKeys;
            this.rowBonusAmount = rowBonusAmount;
            this.nextBetBonusOrderId = nextBetBonusOrderId;
        }
    }

    /**
     * A single selection on an event's odd. eventId and oddPrice are primitives and always have a
     * value, while betTypeId is a Long and may be null.
     */
    public static class BetSelection {
        @SerializedName("eventId")
        private final long eventId;
        @SerializedName("betTypeId")
        private final Long betTypeId;
        @SerializedName("oddLine")
        private final String oddLine;
        @SerializedName("oddName")
        private final String oddName;
        @SerializedName("score")
        private final String score;
        @SerializedName("oddPrice")
        private final double oddPrice;
        @SerializedName("key")
        private final String key;

        public BetSelection(long eventId, Long betTypeId, String oddLine, String oddName, String score,
                            double oddPrice, String key) {
            this.eventId = eventId;
            this.betTypeId = betTypeId;
            this.oddLine = oddLine;
            this.oddName = oddName;
            this.score = score;
            this.oddPrice = oddPrice;
            this.key = key;
        }
    }

    /**
     * Wraps the bet builder events in an object under one key rather than sending the list
     * directly.
     */
    public static class BetBuilderModel {
        @SerializedName("betBuilderEvents")
        private final List<BetBuilderEvent> betBuilderEvents;

        public BetBuilderModel(List<BetBuilderEvent> betBuilderEvents) {
            this.betBuilderEvents = betBuilderEvents;
        }
    }

    /**
     * One event built with the bet builder, carrying its combined odds and match details next to
     * the selections that make it up.
     */
    public static class BetBuilderEvent {
        @SerializedName("eventId")
        private final long eventId;
        /**
         * Fixed at 2 for every instance and not settable through the constructor; because the
         * initializer is a constant, Gson still writes 2 when serializing.
         */
        @SerializedName("calculationType")
        private final int calculationType = 2;
        @SerializedName("betBuilderSelectionKey")
        private final String betBuilderSelectionKey;
        @SerializedName("calculatedOdds")
        private final double calculatedOdds;
        @SerializedName("home")
        private final String home;
        @SerializedName("away")
        private final String away;
        @SerializedName("gameTime")
        private final String gameTime;
        @SerializedName("selections")
        private final List<BetBuilderSelection> selections;

        public BetBuilderEvent(long eventId, String betBuilderSelectionKey, double calculatedOdds,
                               String home, String away, String gameTime,
                               List<BetBuilderSelection> selections) {
            this.eventId = eventId;
            this.betBuilderSelectionKey = betBuilderSelectionKey;
            this.calculatedOdds = calculatedOdds;
            this.home = home;
            this.away = away;
            this.gameTime = gameTime;
            this.selections = selections;
        }
    }

    /**
     * One selection inside a bet builder event; unlike BetSelection, its betTypeId is a primitive
     * long and cannot be null.
     */
    public static class BetBuilderSelection {
        @SerializedName("betTypeId")
        private final long betTypeId;
        @SerializedName("betTypeName")
        private final String betTypeName;
        @SerializedName("oddKey")
        private final String oddKey;
        @SerializedName("oddPrice")
        private final double oddPrice;
        @SerializedName("oddLine")
        private final String oddLine;

        public BetBuilderSelection(long betTypeId, String betTypeName, String oddKey,
                                   double oddPrice, String oddLine) {
            this.betTypeId = betTypeId;
            this.betTypeName = betTypeName;
            this.oddKey = oddKey;
            this.oddPrice = oddPrice;
            this.oddLine = oddLine;
        }
    }
}
