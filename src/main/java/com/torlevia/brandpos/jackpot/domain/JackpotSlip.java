/*
 * Holds the selections for one pool. For each event id it maps the chosen odd names to their
 * display labels, and it keeps the home and away names captured when the event's first odd was
 * added. toggle adds or removes one odd and keeps picks and teams in step, dropping an event from
 * both once its last odd goes. lineCount multiplies the odd counts across events, but only when
 * the picks cover exactly the playable events; totalStake, canPlace and JackpotBetCoordinator
 * build on it, and createRequest turns the picks into the bet payload. Each change notifies the
 * listener.
 */
package com.torlevia.brandpos.jackpot.domain;

import com.torlevia.brandpos.jackpot.data.model.PlacePoolBetRequest;
import com.torlevia.brandpos.jackpot.data.model.PoolEventDto;
import com.torlevia.brandpos.jackpot.data.model.PoolGameDto;
import com.torlevia.brandpos.jackpot.data.model.PoolOddDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class JackpotSlip {
    public interface Listener {
        void onSlipChanged();
    }

    public enum ToggleResult {
        ADDED,
        REMOVED,
        UNAVAILABLE
    }

    /**
     * Read-only view of one event's picks for display, with names and labels in the order the odds
     * were added.
     */
    public static final class EventPicks {
        private final long eventId;
        private final String home;
        private final String away;
        private final List<String> oddNames;
        private final List<String> oddLabels;

        EventPicks(long eventId, String home, String away, List<String> oddNames, List<String> oddLabels) {
            this.eventId = eventId;
            this.home = home;
            this.away = away;
            this.oddNames = Collections.unmodifiableList(oddNames);
            this.oddLabels = Collections.unmodifiableList(oddLabels);
        }

        public long getEventId() {
            return eventId;
        }

        public String getHome() {
            return home;
        }

        public String getAway() {
            return away;
        }

        /**
         * Joins the labels with a comma and a space, so labels A and B give "A, B", and no labels
         * give an empty string.
         */
        public String labels() {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < oddLabels.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(oddLabels.get(i));
            }
            return builder.toString();
        }
    }

    /**
     * Ordered by insertion, both across events and within each event, so getPicks and
     * createRequest keep the order of picking. An event key is present only while it has at least
     * one odd.
     */
    private final Map<Long, LinkedHashMap<String, String>> picks = new LinkedHashMap<>();
    /**
     * Home and away names per event id, kept with the same key set as picks.
     */
    private final Map<Long, String[]> teams = new LinkedHashMap<>();
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Cancelled events and odds without a name are refused as UNAVAILABLE. Odds are matched by
     * name, so toggling an odd already picked for the event removes it.
     */
    public ToggleResult toggle(PoolEventDto event, PoolOddDto odd) {
        if (event == null || event.getEventId() == null
                || event.isCancelled()
                || odd == null
                || odd.getName() == null) {
            return ToggleResult.UNAVAILABLE;
        }
        long eventId = event.getEventId();
        LinkedHashMap<String, String> odds = picks.get(eventId);
        if (odds != null && odds.containsKey(odd.getName())) {
            odds.remove(odd.getName());
            // Dropping the empty entry keeps picks.size() equal to the number of events with a
            // pick, which lineCount compares against the playable events.
            if (odds.isEmpty()) {
                picks.remove(eventId);
                teams.remove(eventId);
            }
            changed();
            return ToggleResult.REMOVED;
        }
        if (odds == null) {
            odds = new LinkedHashMap<>();
            picks.put(eventId, odds);
            // Team names are stored only on an event's first pick, and null names become empty
            // strings.
            teams.put(eventId, new String[]{safe(event.getHomeTeamName()), safe(event.getAwayTeamName())});
        }
        odds.put(odd.getName(), odd.label());
        changed();
        return ToggleResult.ADDED;
    }

    public boolean isSelected(PoolEventDto event, PoolOddDto odd) {
        if (event == null || event.getEventId() == null || odd == null) {
            return false;
        }
        LinkedHashMap<String, String> odds = picks.get(event.getEventId());
        return odds != null && odds.containsKey(odd.getName());
    }

    public void clear() {
        // An already empty slip triggers no notification.
        if (picks.isEmpty()) {
            return;
        }
        picks.clear();
        teams.clear();
        changed();
    }

    public void removeEvent(long eventId) {
        if (picks.remove(eventId) != null) {
            teams.remove(eventId);
            changed();
        }
    }

    /**
     * Replaces the slip with one random odd for each event that is not cancelled and has odds. The
     * listener is notified once per added pick, plus once more for the clear when the slip was not
     * empty.
     */
    public void selectRandom(PoolGameDto game) {
        clear();
        if (game == null) {
            return;
        }
        Random random = new Random();
        for (PoolEventDto event : game.getEvents()) {
            if (event.isCancelled() || event.getOdds().isEmpty()) {
                continue;
            }
            // nextInt(size) yields an index from 0 to size - 1. Since the slip was just cleared,
            // toggle adds this odd.
            PoolOddDto odd = event.getOdds().get(random.nextInt(event.getOdds().size()));
            toggle(event, odd);
        }
    }

    public int lineCount(PoolGameDto game) {
        if (game == null) {
            return 0;
        }
        int required = game.playableEventCount();
        // The slip must cover exactly as many events as are playable, so a missing pick, or a pick
        // kept for an event that is now cancelled, gives 0.
        if (required == 0 || picks.size() != required) {
            return 0;
        }
        // Lines are the product of the odd counts, so events with 1, 2 and 3 picks give 1 × 2 × 3
        // = 6 lines.
        int lines = 1;
        for (LinkedHashMap<String, String> odds : picks.values()) {
            if (odds.isEmpty()) {
                return 0;
            }
            lines *= odds.size();
        }
        return lines;
    }

    public int totalStake(PoolGameDto game) {
        if (game == null) {
            return 0;
        }
        // For example, 6 lines at 100 per line gives 600, and an incomplete slip gives 0.
        return lineCount(game) * game.getBetAmountPerLine();
    }

    public boolean canPlace(PoolGameDto game) {
        if (game == null) {
            return false;
        }
        int lines = lineCount(game);
        // Applies the same checks that JackpotBetCoordinator.place makes before sending.
        return lines > 0 && lines <= game.getMaxLines();
    }

    public List<EventPicks> getPicks() {
        List<EventPicks> result = new ArrayList<>();
        for (Map.Entry<Long, LinkedHashMap<String, String>> entry : picks.entrySet()) {
            // Empty strings stand in if an event has no stored names.
            String[] names = teams.get(entry.getKey());
            result.add(new EventPicks(
                    entry.getKey(),
                    names != null ? names[0] : "",
                    names != null ? names[1] : "",
                    new ArrayList<>(entry.getValue().keySet()),
                    new ArrayList<>(entry.getValue().values())));
        }
        return result;
    }

    /**
     * Sends only the odd names, not the labels, in insertion order. The slip is not cleared here.
     */
    public PlacePoolBetRequest createRequest(String terminalSecurityCode,
                                             String language,
                                             String userToken,
                                             long poolGameId) {
        List<PlacePoolBetRequest.PoolBet> bets = new ArrayList<>();
        for (Map.Entry<Long, LinkedHashMap<String, String>> entry : picks.entrySet()) {
            bets.add(new PlacePoolBetRequest.PoolBet(entry.getKey(), new ArrayList<>(entry.getValue().keySet())));
        }
        return new PlacePoolBetRequest(terminalSecurityCode, language, userToken, poolGameId, bets);
    }

    private void changed() {
        if (listener != null) {
            listener.onSlipChanged();
        }
    }

    private static String safe(String value) {
        return value != null ? value : "";
    }
}
