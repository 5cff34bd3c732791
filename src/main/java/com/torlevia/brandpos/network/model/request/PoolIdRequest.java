/*
 * Request body that wraps one pool game id as a boxed Long that may be null.
 */
package com.torlevia.brandpos.network.model.request;

import com.google.gson.annotations.SerializedName;

public class PoolIdRequest {

    @SerializedName("poolGameId")
    private final Long poolGameId;

    public PoolIdRequest(Long poolGameId) {
        this.poolGameId = poolGameId;
    }
}
