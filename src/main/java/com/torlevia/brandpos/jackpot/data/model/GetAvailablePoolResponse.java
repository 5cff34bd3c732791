/*
 * Response of the pool list; getGames returns an empty list instead of null when no games field
 * arrived.
 */
package com.torlevia.brandpos.jackpot.data.model;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class GetAvailablePoolResponse extends ApiEnvelope {
    @SerializedName("games")
    private List<PoolGameDto> games;

    public List<PoolGameDto> getGames() {
        return games != null ? games : Collections.emptyList();
    }
}
