package com.torlevia.brandpos.jackpot.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-bound odd of a pool event: the name sent with a bet and an optional
 * display label.
 */
public class PoolOddDto {

    /** What a bet sends; null means the odd cannot be picked. */
    @SerializedName("name")
    private String name;

    @SerializedName("label")
    private String label;

    public String getName() {
        return name;
    }

    /**
     * The display label, else the name, else ""; never null.
     */
    public String label() {
        if (label != null) {
            return label;
        }
        return name != null ? name : "";
    }
}
