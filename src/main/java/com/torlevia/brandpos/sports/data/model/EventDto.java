/*
 * Represents one event from the events feed, parsed by Gson from abbreviated JSON keys, with
 * optional live data and bet types. mergeFrom patches a cached event with a partial update:
 * non-null scalar fields overwrite, the live block is replaced as a whole, and bet types are
 * merged one by one through BetTypeDto.mergeFrom, which in turn merges odds through
 * OddDto.mergeFrom. All fields are wrapper types, so a key missing from an update stays null and
 * leaves the cached value untouched.
 */
package com.torlevia.brandpos.sports.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class EventDto {
    @SerializedName("id")
    private Long id;

    @SerializedName("st")
    private Integer status;

    @SerializedName("gt")
    private String gameTime;

    @SerializedName("gn")
    private String gameNumber;

    @SerializedName("et")
    private Integer eventType;

    @SerializedName("o")
    private Integer priority;

    @SerializedName("sci")
    private Integer statisticsId;

    @SerializedName("bk")
    private Boolean booked;

    @SerializedName("ng")
    private Boolean neutralGround;

    @SerializedName("pl")
    private Integer periodLength;

    @SerializedName("sid")
    private Long sportId;

    @SerializedName("sn")
    private String sportName;

    @SerializedName("so")
    private Integer sportOrder;

    @SerializedName("cid")
    private Long countryId;

    @SerializedName("cn")
    private String countryName;

    @SerializedName("lid")
    private Long leagueId;

    @SerializedName("ln")
    private String leagueName;

    @SerializedName("h")
    private String home;

    @SerializedName("a")
    private String away;

    @SerializedName("lv")
    private LiveDto live;

    @SerializedName("btc")
    private Integer betTypeCount;

    @SerializedName("bts")
    private List<BetTypeDto> betTypes;

    public Long getId() {
        return id;
    }

    public Integer getStatus() {
        return status;
    }

    public String getGameTime() {
        return gameTime;
    }

    public String getGameNumber() {
        return gameNumber;
    }

    public Integer getPriority() {
        return priority;
    }

    public Long getSportId() {
        return sportId;
    }

    public String getSportName() {
        return sportName;
    }

    public Integer getSportOrder() {
        return sportOrder;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public String getHome() {
        return home;
    }

    public String getAway() {
        return away;
    }

    public LiveDto getLive() {
        return live;
    }

    /**
     * Never returns null; an event without bet types yields an immutable empty list, so callers
     * must not add to the result in that case.
     */
    public List<BetTypeDto> getBetTypes() {
        return betTypes != null ? betTypes : Collections.emptyList();
    }

    /**
     * Fields absent from the update keep their current values, so a merge can never clear a value
     * back to null; id is never copied, so the receiver keeps its own identity.
     */
    public void mergeFrom(EventDto update) {
        if (update.status != null) status = update.status;
        if (update.gameTime != null) gameTime = update.gameTime;
        if (update.gameNumber != null) gameNumber = update.gameNumber;
        if (update.booked != null) booked = update.booked;
        if (update.eventType != null) eventType = update.eventType;
        if (update.priority != null) priority = update.priority;
        if (update.statisticsId != null) statisticsId = update.statisticsId;
        if (update.neutralGround != null) neutralGround = update.neutralGround;
        if (update.periodLength != null) periodLength = update.periodLength;
        if (update.sportId != null) sportId = update.sportId;
        if (update.sportName != null) sportName = update.sportName;
        if (update.sportOrder != null) sportOrder = update.sportOrder;
        if (update.countryId != null) countryId = update.countryId;
        if (update.countryName != null) countryName = update.countryName;
        if (update.leagueId != null) leagueId = update.leagueId;
        if (update.leagueName != null) leagueName = update.leagueName;
        if (update.home != null) home = update.home;
        if (update.away != null) away = update.away;
        // live is swapped for the update's object rather than merged, so a live block carrying
        // only some keys leaves the others null.
        if (update.live != null) live = update.live;
        if (update.betTypeCount != null) betTypeCount = update.betTypeCount;
        if (update.betTypes != null) mergeBetTypes(update.betTypes);
    }

    /**
     * Adopts the update list directly when nothing is cached; otherwise each update is matched by
     * bet type id, merged into the match or appended. Example: cached ids 1 and 2 with an update
     * of 2 and 3 merges 2 and appends 3, giving 1, 2, 3.
     */
    private void mergeBetTypes(List<BetTypeDto> updates) {
        if (betTypes == null) {
            betTypes = updates;
            return;
        }
        for (BetTypeDto update : updates) {
            BetTypeDto existing = null;
            for (BetTypeDto candidate : betTypes) {
                // A cached entry with a null id never matches, and neither does an update with a
                // null id, because equals(null) is false; such entries are always appended.
                if (candidate.getId() != null && candidate.getId().equals(update.getId())) {
                    existing = candidate;
                    break;
                }
            }
            if (existing == null) {
                betTypes.add(update);
            } else {
                existing.mergeFrom(update);
            }
        }
    }
}
