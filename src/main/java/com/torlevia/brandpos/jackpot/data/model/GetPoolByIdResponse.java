/*
 * Response of a single pool lookup; getGame returns null when no game field arrived.
 */
package com.torlevia.brandpos.jackpot.data.model;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

public class GetPoolByIdResponse extends ApiEnvelope {
    @SerializedName("game")
    private PoolGameDto game;

    public PoolGameDto getGame() {
        return game;
    }
}
