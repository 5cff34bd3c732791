/*
 * Holds the picks for one bet, at most one per event, kept in the order they were added, and turns
 * them into a single place-bet request whose total odds are the product of every pick's price.
 * toggle adds, replaces or removes a pick as the user taps odds. reconcile and restore rebuild
 * picks from a fresh event list and drop any whose event, bet type or odd is gone or closed. save
 * gives a compact form that restore can read back later. Each change to the map is reported once
 * through the optional Listener.
 */
package com.torlevia.brandpos.sports.domain;

import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.sports.data.model.BetTypeDto;
import com.torlevia.brandpos.sports.data.model.EventDto;
import com.torlevia.brandpos.sports.data.model.OddDto;
import com.torlevia.brandpos.sports.data.model.PlaceBetRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BettingSlip {

    /**
     * onMaximumReached comes only from toggle, and the two count callbacks come only from
     * reconcile. Each of them is paired with or separate from onSlipChanged as the caller methods
     * show.
     */
    public interface Listener {
        void onSlipChanged();
        void onMaximumReached(int maximum);
        void onUnavailableSelectionsRemoved(int count);
        void onSelectionPricesChanged(int count);
    }

    public enum ToggleResult { ADDED, REPLACED, REMOVED, MAX_REACHED, UNAVAILABLE }

    /**
     * An immutable snapshot of one picked odd, copied from the DTOs when it is picked, with null
     * strings stored as "". oddName is for display and appends the line, so name "Over" with line
     * "2.5" gives "Over 2.5". requestOddName keeps the bare request name for matching and for
     * requests.
     */
    public static final class Selection {
        private final long eventId;
        private final long betTypeId;
        private final String requestOddName;
        private final String oddLine;
        private final String gameNumber;
        private final String home;
        private final String away;
        private final String betName;
        private final String oddName;
        private final String score;
        private final double price;

        private Selection(EventDto event, BetTypeDto bet, OddDto odd) {
            this.eventId = event.getId();
            this.betTypeId = bet.getId();
            this.requestOddName = safe(odd.requestName());
            this.oddLine = safe(odd.getLine());
            this.gameNumber = safe(event.getGameNumber());
            this.home = safe(event.getHome());
            this.away = safe(event.getAway());
            this.betName = safe(bet.getName());
            this.oddName = safe(odd.getName()) + (oddLine.isEmpty() ? "" : " " + oddLine);
            // Events that are not live get an empty score.
            this.score = event.getLive() != null ? event.getLive().score() : "";
            // The price is fixed at pick time; only reconcile or restore replace it with a fresh
            // one.
            this.price = odd.parsedPrice();
        }

        public long getEventId() { return eventId; }
        public long getBetTypeId() { return betTypeId; }
        public String getRequestOddName() { return requestOddName; }
        public String getOddLine() { return oddLine; }
        public String getGameNumber() { return gameNumber; }
        public String getHome() { return home; }
        public String getAway() { return away; }
        public String getBetName() { return betName; }
        public String getOddName() { return oddName; }
        public String getScore() { return score; }
        public double getPrice() { return price; }

        /**
         * A pick is identified by bet type id, request name and line, not by price, so a repriced
         * odd still counts as the same selection. The Long id is unboxed for the == comparison
         * after the null check.
         */
        private boolean matches(BetTypeDto bet, OddDto odd) {
            return bet.getId() != null && bet.getId() == betTypeId
                    && requestOddName.equals(safe(odd.requestName()))
                    && oddLine.equals(safe(odd.getLine()));
        }
    }

    /**
     * Keying by event id enforces one pick per event. Insertion order drives both the displayed
     * list and the order of the request selections.
     */
    private final Map<Long, Selection> selections = new LinkedHashMap<>();
    private final int maximumSelections;
    private Listener listener;

    public BettingSlip(int maximumSelections) {
        // Zero or a negative limit means no limit.
        this.maximumSelections = maximumSelections > 0 ? maximumSelections : Integer.MAX_VALUE;
    }

    public BettingSlip() {
        this(SessionManager.getInstance().getMaxSelection());
    }

    public void setListener(Listener listener) { this.listener = listener; }
    /**
     * Returns a read-only copy, so later toggles don't affect a list a caller is iterating.
     */
    public List<Selection> getSelections() { return Collections.unmodifiableList(new ArrayList<>(selections.values())); }
    public boolean isEmpty() { return selections.isEmpty(); }
    public int size() { return selections.size(); }

    /**
     * Example with a maximum of 2 and picks on events 5 and 7: tapping the same odd on event 5
     * gives REMOVED. A different odd on event 5 gives REPLACED even though the slip is full. Any
     * odd on event 9 gives MAX_REACHED and leaves the slip unchanged.
     */
    public ToggleResult toggle(EventDto event, BetTypeDto bet, OddDto odd) {
        // The open check runs before the removal path, so an odd that has closed since it was
        // picked returns UNAVAILABLE here. remove(long) or reconcile is what drops it.
        if (event == null || event.getId() == null || bet == null || bet.getId() == null
                || odd == null || !bet.isOpen() || !odd.isOpen()) {
            return ToggleResult.UNAVAILABLE;
        }
        Selection current = selections.get(event.getId());
        if (current != null && current.matches(bet, odd)) {
            selections.remove(event.getId());
            changed();
            return ToggleResult.REMOVED;
        }
        // Only a new event grows the map, so the limit is checked only when there is no current
        // pick for this event.
        if (current == null && selections.size() >= maximumSelections) {
            if (listener != null) listener.onMaximumReached(maximumSelections);
            return ToggleResult.MAX_REACHED;
        }
        selections.put(event.getId(), new Selection(event, bet, odd));
        changed();
        return current == null ? ToggleResult.ADDED : ToggleResult.REPLACED;
    }

    public void remove(long eventId) {
        // Notifies only when the event actually had a pick.
        if (selections.remove(eventId) != null) changed();
    }

    public void clear() {
        // Returns early so clearing an empty slip fires no change event.
        if (selections.isEmpty()) return;
        selections.clear();
        changed();
    }

    /**
     * Does not check open state, so a pick whose odd has closed still shows as selected until
     * reconcile runs.
     */
    public boolean isSelected(EventDto event, BetTypeDto bet, OddDto odd) {
        if (event == null || event.getId() == null || bet == null || odd == null) return false;
        Selection selection = selections.get(event.getId());
        return selection != null && selection.matches(bet, odd);
    }

    /**
     * Prices 1.50 and 2.00 give 3.0. An empty slip returns 0 rather than 1, so payout is also 0
     * when nothing is picked.
     */
    public double totalOdds() {
        if (selections.isEmpty()) return 0d;
        double total = 1d;
        for (Selection selection : selections.values()) total *= selection.price;
        return total;
    }

    /**
     * Negative stakes are clamped to 0 before multiplying, so stake 10 on total odds 3.0 pays
     * 30.0, while stake -5 pays 0.
     */
    public double payout(double stake) { return Math.max(0d, stake) * totalOdds(); }

    /**
     * Builds one row that covers every pick. Each pick's key is its event id as text, and the row
     * lists those keys to tie itself to the selections. The stake is formatted in the US locale
     * with two decimals, so 12.5 becomes "12.50" with a dot separator.
     */
    public PlaceBetRequest createRequest(String terminalSecurityCode, String languageCode,
                                         String userToken, double stake) {
        List<String> keys = new ArrayList<>();
        List<PlaceBetRequest.BetSelection> requestSelections = new ArrayList<>();
        for (Selection selection : selections.values()) {
            String key = String.valueOf(selection.eventId);
            keys.add(key);
            requestSelections.add(new PlaceBetRequest.BetSelection(selection.eventId, selection.betTypeId,
                    selection.oddLine, selection.requestOddName, selection.score, selection.price, key));
        }
        String value = String.format(Locale.US, "%.2f", stake);
        List<PlaceBetRequest.BetRow> rows = Collections.singletonList(
                new PlaceBetRequest.BetRow(value, keys, null, null));
        return new PlaceBetRequest(terminalSecurityCode, languageCode, userToken, null, rows,
                requestSelections, new PlaceBetRequest.BetBuilderModel(Collections.emptyList()), null);
    }

    /**
     * Looks up each pick again in currentEvents. A pick is dropped when its event, bet type or odd
     * is missing or closed; otherwise it is rebuilt from the fresh DTOs, which also refreshes the
     * score and names. Prices are counted as changed on any exact difference. A rebuild that only
     * changes names or score sends no notification.
     */
    public ReconcileResult reconcile(List<EventDto> currentEvents) {
        Map<Long, EventDto> index = new LinkedHashMap<>();
        // Events without an id are skipped, and for a repeated id the later event wins.
        for (EventDto event : currentEvents) if (event.getId() != null) index.put(event.getId(), event);
        int removed = 0;
        int changedPrices = 0;
        Iterator<Map.Entry<Long, Selection>> iterator = selections.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Selection> entry = iterator.next();
            Selection old = entry.getValue();
            BetOdd current = findOdd(index.get(entry.getKey()), old.betTypeId,
                    old.requestOddName, old.oddLine);
            if (current == null || !current.bet.isOpen() || !current.odd.isOpen()) {
                // Removal goes through the iterator because calling selections.remove inside this
                // loop would throw ConcurrentModificationException. setValue on the entry is
                // allowed during iteration.
                iterator.remove();
                removed++;
            } else {
                if (Double.compare(current.odd.parsedPrice(), old.price) != 0) changedPrices++;
                entry.setValue(new Selection(index.get(entry.getKey()), current.bet, current.odd));
            }
        }
        // onSlipChanged fires once, before the more specific removal and price callbacks.
        if (removed > 0 || changedPrices > 0) changed();
        if (listener != null && removed > 0) listener.onUnavailableSelectionsRemoved(removed);
        if (listener != null && changedPrices > 0) listener.onSelectionPricesChanged(changedPrices);
        return new ReconcileResult(removed, changedPrices);
    }

    /**
     * Stores only the matching keys and no price or names, so restore has to take prices from live
     * data.
     */
    public List<SavedSelection> save() {
        List<SavedSelection> list = new ArrayList<>();
        for (Selection s : selections.values()) {
            list.add(new SavedSelection(s.eventId, s.betTypeId, s.requestOddName, s.oddLine));
        }
        return list;
    }

    /**
     * Merges into the current picks instead of replacing them. Saved picks that are missing,
     * closed, or would go past the maximum are skipped, with no listener callback for the skips. A
     * saved pick for an event that already has one overwrites it without counting against the
     * limit.
     */
    public void restore(List<SavedSelection> saved, List<EventDto> currentEvents) {
        Map<Long, EventDto> index = new LinkedHashMap<>();
        for (EventDto event : currentEvents) if (event.getId() != null) index.put(event.getId(), event);
        boolean restored = false;
        for (SavedSelection item : saved) {
            EventDto event = index.get(item.eventId);
            BetOdd current = findOdd(event, item.betTypeId, item.oddName, item.oddLine);
            if (current == null || !current.bet.isOpen() || !current.odd.isOpen()) continue;
            if (!selections.containsKey(item.eventId) && selections.size() >= maximumSelections) continue;
            selections.put(item.eventId, new Selection(event, current.bet, current.odd));
            restored = true;
        }
        if (restored) changed();
    }

    private void changed() {
        if (listener != null) listener.onSlipChanged();
    }

    /**
     * Returns the first bet type with the given id and, within it, the first odd whose request
     * name and line match after nulls are treated as "". Returns null for a null event or when
     * nothing matches.
     */
    private static BetOdd findOdd(EventDto event, long betTypeId, String oddName, String oddLine) {
        if (event == null) return null;
        for (BetTypeDto bet : event.getBetTypes()) {
            if (bet.getId() == null || bet.getId() != betTypeId) continue;
            for (OddDto odd : bet.getOdds()) {
                if (safe(odd.requestName()).equals(safe(oddName))
                        && safe(odd.getLine()).equals(safe(oddLine))) return new BetOdd(bet, odd);
            }
        }
        return null;
    }

    private static String safe(String value) { return value != null ? value : ""; }

    /**
     * Pairs a matched bet type with its odd so callers can check both open flags and rebuild the
     * Selection.
     */
    private static final class BetOdd {
        final BetTypeDto bet;
        final OddDto odd;

        BetOdd(BetTypeDto bet, OddDto odd) {
            this.bet = bet;
            this.odd = odd;
        }
    }

    /**
     * The same counts that reconcile reports through the listener, returned for callers that have
     * no listener.
     */
    public static final class ReconcileResult {
        private final int removedCount;
        private final int changedPriceCount;

        ReconcileResult(int removedCount, int changedPriceCount) {
            this.removedCount = removedCount;
            this.changedPriceCount = changedPriceCount;
        }

        public int getRemovedCount() { return removedCount; }
        public int getChangedPriceCount() { return changedPriceCount; }
    }

    /**
     * oddName holds the request name taken from Selection.requestOddName, not the display name
     * with the line appended.
     */
    public static final class SavedSelection {
        private final long eventId;
        private final long betTypeId;
        private final String oddName;
        private final String oddLine;

        public SavedSelection(long eventId, long betTypeId, String oddName, String oddLine) {
            this.eventId = eventId;
            this.betTypeId = betTypeId;
            this.oddName = safe(oddName);
            this.oddLine = safe(oddLine);
        }

        public long getEventId() { return eventId; }
        public long getBetTypeId() { return betTypeId; }
        public String getOddName() { return oddName; }
        public String getOddLine() { return oddLine; }
    }
}
