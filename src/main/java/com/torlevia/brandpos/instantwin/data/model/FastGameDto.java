package com.torlevia.brandpos.instantwin.data.model;

import com.google.gson.annotations.SerializedName;

/** One retail fast (instant win) game: its id, display name and ticket price. */
public class FastGameDto {
    @SerializedName("id")
    private Long id;

    @SerializedName("name")
    private String name;

    @SerializedName("ticketPrice")
    private Integer ticketPrice;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * An absent price reads as 0, so the slip's stake is then 0.
     */
    public int getTicketPrice() {
        return ticketPrice != null ? ticketPrice : 0;
    }
}
