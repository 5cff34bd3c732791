/*
 * Event within a pool, filled by field name, with boxed fields left null when absent. isCancelled
 * compares the status against STATUS_CANCELLED. Cancelled events are left out by
 * PoolGameDto.playableEventCount and refused by JackpotSlip.
 */
package com.torlevia.brandpos.jackpot.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class PoolEventDto {
    public static final long STATUS_CANCELLED = 3;

    @SerializedName("id")
    private Long id;

    @SerializedName("eventId")
    private Long eventId;

    @SerializedName("leagueName")
    private String leagueName;

    @SerializedName("countryName")
    private String countryName;

    @SerializedName("homeTeamName")
    private String homeTeamName;

    @SerializedName("awayTeamName")
    private String awayTeamName;

    @SerializedName("eventStatusId")
    private Long eventStatusId;

    @SerializedName("showOrder")
    private Integer showOrder;

    @SerializedName("odds")
    private List<PoolOddDto> odds;

    public Long getId() {
        return id;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public Long getEventStatusId() {
        return eventStatusId;
    }

    public boolean isCancelled() {
        // A null status counts as not cancelled, and the Long is unboxed only after the null
        // check.
        return eventStatusId != null && eventStatusId == STATUS_CANCELLED;
    }

    public List<PoolOddDto> getOdds() {
        // Returns an empty list instead of null, so callers such as JackpotSlip.selectRandom can
        // test isEmpty directly.
        return odds != null ? odds : Collections.emptyList();
    }
}
