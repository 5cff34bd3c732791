/*
 * Orders events for display. Live events (status 1) come before all others. When feed is false,
 * events are then ordered only by numeric game number. When feed is true, they go through a chain
 * of sport order, top-event flag, kickoff second, live progress (live events only), priority and
 * names. Any runtime exception thrown while comparing makes that pair compare as equal.
 */
package com.torlevia.brandpos.sports.domain;

import com.torlevia.brandpos.sports.data.model.EventDto;
import com.torlevia.brandpos.sports.data.model.LiveDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

public final class SportsEventSorter implements Comparator<EventDto> {

    /**
     * Events with priority above 100 get 10 and all others get 1. The comparison is ascending, so
     * top events sort after the rest within the same sport order.
     */
    private static final int TOP_EVENT_FLAG = 10;
    private static final int DEFAULT_TOP_EVENT_FLAG = 1;

    private final boolean feed;

    private SportsEventSorter(boolean feed) {
        this.feed = feed;
    }

    public static SportsEventSorter create(boolean feed) {
        return new SportsEventSorter(feed);
    }

    @Override
    public int compare(EventDto left, EventDto right) {
        try {
            // Live events get rank 0, so they sort ahead of events with any other status,
            // including a null status.
            int liveComparison = Integer.compare(liveRank(left), liveRank(right));
            if (liveComparison != 0) {
                return liveComparison;
            }

            if (!feed) {
                // Game numbers that are null or not numeric parse to 0, so "12" sorts after both
                // "abc" and "0".
                return Integer.compare(gameNumber(left), gameNumber(right));
            }

            // At this point liveRank has tied, so both events share the same live state and
            // checking left alone picks the right chain.
            if (isLive(left)) {
                return compareLiveFeed(left, right);
            }
            return comparePrematchFeed(left, right);
        } catch (RuntimeException exception) {
            // For example, a null event makes every accessor throw, and the pair then compares as
            // equal instead of aborting the sort.
            return 0;
        }
    }

    private int compareLiveFeed(EventDto left, EventDto right) {
        int sportComparison = Integer.compare(sportOrder(left), sportOrder(right));
        if (sportComparison != 0) return sportComparison;

        int topComparison = Integer.compare(topEventFlag(left), topEventFlag(right));
        if (topComparison != 0) return topComparison;

        int timeComparison = Long.compare(kickoffSeconds(left), kickoffSeconds(right));
        if (timeComparison != 0) return timeComparison;

        // Live period+time is compared in reverse, case-insensitive order.
        int liveComparison = String.CASE_INSENSITIVE_ORDER.compare(liveOrder(right), liveOrder(left));
        // Because left and right are swapped, a larger period-plus-time string sorts first.
        if (liveComparison != 0) return liveComparison;

        int priorityComparison = Integer.compare(priority(left), priority(right));
        if (priorityComparison != 0) return priorityComparison;

        return compareNames(left, right);
    }

    private int comparePrematchFeed(EventDto left, EventDto right) {
        int sportComparison = Integer.compare(sportOrder(left), sportOrder(right));
        if (sportComparison != 0) return sportComparison;

        int topComparison = Integer.compare(topEventFlag(left), topEventFlag(right));
        if (topComparison != 0) return topComparison;

        int timeComparison = Long.compare(kickoffSeconds(left), kickoffSeconds(right));
        if (timeComparison != 0) return timeComparison;

        int priorityComparison = Integer.compare(priority(left), priority(right));
        if (priorityComparison != 0) return priorityComparison;

        return compareNames(left, right);
    }

    /**
     * Country and league compare case-sensitively, and home team names compare case-insensitively
     * as the last tie-breaker.
     */
    private static int compareNames(EventDto left, EventDto right) {
        int countryComparison = safe(left.getCountryName()).compareTo(safe(right.getCountryName()));
        if (countryComparison != 0) return countryComparison;

        int leagueComparison = safe(left.getLeagueName()).compareTo(safe(right.getLeagueName()));
        if (leagueComparison != 0) return leagueComparison;

        return String.CASE_INSENSITIVE_ORDER.compare(safe(left.getHome()), safe(right.getHome()));
    }

    private static int liveRank(EventDto event) {
        return isLive(event) ? 0 : 1;
    }

    private static boolean isLive(EventDto event) {
        return event.getStatus() != null && event.getStatus() == 1;
    }

    private static int sportOrder(EventDto event) {
        // A missing sport order or priority counts as 0 and sorts ahead of positive values.
        return event.getSportOrder() != null ? event.getSportOrder() : 0;
    }

    private static int priority(EventDto event) {
        return event.getPriority() != null ? event.getPriority() : 0;
    }

    private static int topEventFlag(EventDto event) {
        return priority(event) > 100 ? TOP_EVENT_FLAG : DEFAULT_TOP_EVENT_FLAG;
    }

    private static int gameNumber(EventDto event) {
        try {
            return Integer.parseInt(event.getGameNumber());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * The result is plain concatenation compared as text, so period "2" with time "10" gives
     * "210". A missing period becomes "1.5", and an event with no live data gives "".
     */
    private static String liveOrder(EventDto event) {
        LiveDto live = event.getLive();
        if (live == null) return "";
        String period = live.getPeriod() != null ? live.getPeriod() : "1.5";
        String time = live.getTime() != null ? live.getTime() : "";
        return period + time;
    }

    private static long kickoffSeconds(EventDto event) {
        // Whole seconds, so kickoffs within the same second tie and fall through to the next key.
        // An unparseable time gives 0, which sorts ahead of real kickoffs.
        return parseGameTime(event.getGameTime()) / 1000L;
    }

    // Accepts epoch milliseconds, "/Date(ms)/" markers and ISO-8601 UTC timestamps; 0 when unparseable.
    static long parseGameTime(String value) {
        // A literal "null" string is treated the same as a missing value.
        if (value == null || value.isEmpty() || "null".equals(value)) return 0L;

        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            // Not plain milliseconds; try the other formats below.
        }

        // The digits between the first '(' and the first ')' are read as milliseconds. An offset
        // such as "/Date(1000+0100)/" fails to parse as a long and falls through to the ISO
        // patterns.
        int open = value.indexOf('(');
        int close = value.indexOf(')');
        if (value.contains("/Date(") && open >= 0 && close > open) {
            try {
                return Long.parseLong(value.substring(open + 1, close));
            } catch (NumberFormatException ignored) {
                // Try ISO formats below.
            }
        }

        // Tried from most to least specific. Patterns without 'Z' are also read as UTC because of
        // the time zone set below. parse(String) ignores trailing text after a matched prefix.
        String[] formats = {
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss"
        };
        for (String format : formats) {
            try {
                // SimpleDateFormat keeps mutable parse state, so a fresh instance per attempt
                // keeps calls from sharing it.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                return simpleDateFormat.parse(value).getTime();
            } catch (ParseException ignored) {
                // Try the next format.
            }
        }
        return 0L;
    }

    private static String safe(String value) {
        return value != null ? value : "";
    }
}
