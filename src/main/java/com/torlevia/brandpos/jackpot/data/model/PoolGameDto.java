/*
 * Pool game with its events, filled by field name, whose accessors turn missing numbers into
 * usable defaults. getEventCount prefers the server's count and falls back to the size of the
 * events list. playableEventCount counts only events that are not cancelled, and JackpotSlip uses
 * it as the number of events a complete slip must cover.
 */
package com.torlevia.brandpos.jackpot.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class PoolGameDto {
    public static final int STATUS_OPEN = 2;

    @SerializedName("id")
    private Long id;

    @SerializedName("name")
    private String name;

    @SerializedName("betTypeName")
    private String betTypeName;

    @SerializedName("sportTypeName")
    private String sportTypeName;

    @SerializedName("betAmountPerLine")
    private Integer betAmountPerLine;

    @SerializedName("status")
    private Integer status;

    @SerializedName("eventCount")
    private Integer eventCount;

    @SerializedName("events")
    private List<PoolEventDto> events;

    @SerializedName("maxLines")
    private Integer maxLines;

    @SerializedName("startDate")
    private String startDate;

    @SerializedName("closeDate")
    private String closeDate;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBetTypeName() {
        return betTypeName;
    }

    public String getSportTypeName() {
        return sportTypeName;
    }

    /**
     * A missing amount becomes 0, so JackpotSlip.totalStake is 0 for such a pool.
     */
    public int getBetAmountPerLine() {
        return betAmountPerLine != null ? betAmountPerLine : 0;
    }

    public int getMaxLines() {
        // A missing limit becomes Integer.MAX_VALUE, so any positive line count passes the
        // maxLines checks in JackpotSlip and JackpotBetCoordinator.
        return maxLines != null ? maxLines : Integer.MAX_VALUE;
    }

    public Integer getStatus() {
        return status;
    }

    public boolean isOpen() {
        return status != null && status == STATUS_OPEN;
    }

    public int getEventCount() {
        // The server count can differ from the listed events; for example, eventCount 13 with 12
        // listed events returns 13.
        if (eventCount != null) {
            return eventCount;
        }
        return getEvents().size();
    }

    public List<PoolEventDto> getEvents() {
        return events != null ? events : Collections.emptyList();
    }

    /**
     * Cancelled events are skipped, so 13 events with 1 cancelled gives 12.
     */
    public int playableEventCount() {
        int count = 0;
        for (PoolEventDto event : getEvents()) {
            if (!event.isCancelled()) {
                count++;
            }
        }
        return count;
    }
}
