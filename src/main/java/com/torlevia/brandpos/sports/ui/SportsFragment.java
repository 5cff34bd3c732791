/*
 * Shows a filtered, sorted list of sports events beside a betting slip, and places the slip as a
 * bet. Event snapshots arrive through the repository listener into eventState, and slip changes
 * arrive through the slip listener; both end in renderEvents or renderSlip, which refill the
 * adapters and update the status, totals and button views. Selections recovered from saved state
 * or LastBetStore wait in pendingRestore until event pages load and can be matched against them. A
 * bet passes PrintFlow's readiness check and the coordinator, whose callbacks save the last bet,
 * submit a receipt and clear the slip.
 */
package com.torlevia.brandpos.sports.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.network.model.response.OrderDto;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.torlevia.brandpos.sports.data.EventsRepository;
import com.torlevia.brandpos.sports.data.LastBetStore;
import com.torlevia.brandpos.sports.data.model.BetTypeDto;
import com.torlevia.brandpos.sports.data.model.EventDto;
import com.torlevia.brandpos.sports.data.model.OddDto;
import com.torlevia.brandpos.sports.domain.BettingSlip;
import com.torlevia.brandpos.sports.domain.SportsBetCoordinator;
import com.torlevia.brandpos.sports.domain.SportsEventSorter;
import com.torlevia.brandpos.sports.printing.SportsReceiptMapper;
import com.torlevia.brandpos.ui.SectionFilterTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SportsFragment extends Fragment
        implements SectionFilterTarget,
        EventsRepository.Listener,
        BettingSlip.Listener,
        SportsEventAdapter.Listener,
        SportsSlipAdapter.Listener,
        SportsBetCoordinator.Callback,
        SportsOddsDialogFragment.Listener {

    public static final String TAG = "SPORTS";

    private static final String STATE_FILTER = "filter";
    private static final String STATE_QUERY = "query";
    private static final String STATE_STAKE = "stake";
    /**
     * Selections are stored as parallel arrays under these keys, so index i across all four forms
     * one selection.
     */
    private static final String STATE_EVENT_IDS = "selection_event_ids";
    private static final String STATE_BET_IDS = "selection_bet_ids";
    private static final String STATE_ODD_NAMES = "selection_odd_names";
    private static final String STATE_ODD_LINES = "selection_odd_lines";

    private final EventsRepository repository = new EventsRepository();
    private final BettingSlip slip = new BettingSlip();
    private final SportsBetCoordinator betCoordinator = new SportsBetCoordinator();
    /**
     * Selections waiting for their events; replayed on each PAGE change and dropped once the
     * repository reports no more pages.
     */
    private final List<BettingSlip.SavedSelection> pendingRestore = new ArrayList<>();
    private SportsEventAdapter eventAdapter;
    private SportsSlipAdapter slipAdapter;
    /**
     * Latest repository snapshot; null until the first state change, and renderEvents does nothing
     * while it is null.
     */
    private EventsRepository.State eventState;
    private int filter = SportsMenuBarFragment.FILTER_ALL;
    private String query = "";

    private TextView status;
    private TextView totals;
    private TextView emptySlip;
    private EditText stake;
    private Button placeBet;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sports, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView eventList = view.findViewById(R.id.listSportsEvents);
        ListView slipList = view.findViewById(R.id.listSportsSlip);
        status = view.findViewById(R.id.textSportsStatus);
        totals = view.findViewById(R.id.textSlipTotals);
        emptySlip = view.findViewById(R.id.textEmptySlip);
        stake = view.findViewById(R.id.inputStake);
        placeBet = view.findViewById(R.id.buttonPlaceBet);

        eventAdapter = new SportsEventAdapter(requireContext(), slip, this);
        slipAdapter = new SportsSlipAdapter(requireContext(), this);
        eventList.setAdapter(eventAdapter);
        slipList.setAdapter(slipAdapter);

        // Runs after the views are bound because it writes the saved stake into the input.
        restoreState(savedInstanceState);
        // A restore request replaces any selections recovered from the bundle, and its stake
        // overwrites the restored text only when positive.
        if (LastBetStore.consumeRestoreRequest(requireContext())) {
            pendingRestore.clear();
            pendingRestore.addAll(LastBetStore.selections(requireContext()));
            double previousStake = LastBetStore.stake(requireContext());
            if (previousStake > 0d) {
                // Locale.US keeps a dot separator so parseStake can read the value back; 12.5
                // becomes "12.50".
                stake.setText(String.format(Locale.US, "%.2f", previousStake));
            }
        }
        view.findViewById(R.id.buttonClearSlip).setOnClickListener(v -> slip.clear());
        placeBet.setOnClickListener(v -> {
            if (!PrintFlow.checkReady(this)) return;
            // Before the first state arrives, the coordinator gets an empty event list.
            betCoordinator.place(slip,
                    eventState != null ? eventState.getEvents() : new ArrayList<>(),
                    parseStake(), this);
        });
        // Totals are recomputed on every keystroke, reparsing the stake text each time.
        stake.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                renderTotals();
            }
            @Override public void afterTextChanged(Editable s) { }
        });

        // Listeners are attached only after adapters and views exist, since their callbacks render
        // into them; renderSlip then draws the initial slip.
        slip.setListener(this);
        repository.setListener(this);
        renderSlip();
    }

    @Override public void setFilter(int filter, String query) {
        this.filter = filter;
        // A null query becomes empty so matches can trim it safely.
        this.query = query != null ? query : "";
        renderEvents();
    }

    @Override public void onResume() {
        super.onResume();
        repository.startRefreshing();
        // Besides periodic refreshing, another page is requested when more pages remain and none
        // is loading.
        if (repository.getState().hasMore() && !repository.getState().isLoading()) {
            repository.loadEvents();
        }
    }

    @Override public void onPause() {
        repository.stopRefreshing();
        super.onPause();
    }

    /**
     * Listeners are detached and placement cancelled, and view fields nulled so the render methods
     * and onPlacingChanged see the view is gone; slip and pendingRestore stay with the fragment.
     */
    @Override public void onDestroyView() {
        repository.setListener(null);
        slip.setListener(null);
        betCoordinator.cancel();
        eventAdapter = null;
        slipAdapter = null;
        status = null;
        totals = null;
        emptySlip = null;
        stake = null;
        placeBet = null;
        super.onDestroyView();
    }

    @Override public void onEventsStateChanged(EventsRepository.State state, EventsRepository.Change change) {
        eventState = state;
        // The pending list is kept until the last page, so selections whose events arrive on later
        // pages can still be restored.
        if (change == EventsRepository.Change.PAGE && !pendingRestore.isEmpty()) {
            slip.restore(pendingRestore, state.getEvents());
            if (!state.hasMore()) {
                pendingRestore.clear();
            }
        }
        // DELTA changes update existing events, so the slip is reconciled against the new prices
        // and availability.
        if (change == EventsRepository.Change.DELTA) {
            slip.reconcile(state.getEvents());
        }
        renderEvents();
    }

    @Override public void onOddClicked(EventDto event, BetTypeDto betType, OddDto odd) {
        BettingSlip.ToggleResult result = slip.toggle(event, betType, odd);
        // Only an UNAVAILABLE result gets feedback here.
        if (result == BettingSlip.ToggleResult.UNAVAILABLE) {
            toast(R.string.sports_unavailable);
        }
    }

    @Override public void onMoreClicked(EventDto event) {
        // The dialog opens only when the event has at least one open bet type.
        if (SportsEventAdapter.openBetTypeCount(event) == 0) {
            toast(R.string.sports_unavailable);
            return;
        }
        SportsOddsDialogFragment.newInstance(event)
                .show(getChildFragmentManager(), "sports-odds");
    }

    @Override public boolean isOddSelected(EventDto event, BetTypeDto betType, OddDto odd) {
        return slip.isSelected(event, betType, odd);
    }

    @Override public void onRemoveSelection(long eventId) { slip.remove(eventId); }

    @Override public void onSlipChanged() {
        renderSlip();
        // Events are redrawn too, so odd highlighting from isOddSelected follows the slip.
        renderEvents();
    }

    @Override public void onMaximumReached(int maximumSelections) {
        Toast.makeText(requireContext(), getString(R.string.sports_max_selections, maximumSelections),
                Toast.LENGTH_SHORT).show();
    }

    @Override public void onUnavailableSelectionsRemoved(int removed) {
        toast(R.string.sports_selection_removed);
    }

    @Override public void onSelectionPricesChanged(int changed) {
        toast(R.string.sports_price_changed);
    }

    @Override public void onPlacingChanged(boolean placing) {
        if (placeBet == null) return;
        placeBet.setText(placing ? R.string.sports_bet_loading : R.string.sports_place_bet);
        // The button stays disabled while placing or when the slip is empty.
        placeBet.setEnabled(!placing && !slip.isEmpty());
    }

    @Override public void onBetPlaced(OrderDto order) {
        if (!isAdded()) return;
        // An order number "123" gives the suffix " #123"; a null order or number gives no suffix.
        String number = order != null ? order.getOrderNumber() : null;
        String suffix = number != null ? " #" + number : "";
        Toast.makeText(requireContext(), getString(R.string.sports_bet_success, suffix),
                Toast.LENGTH_LONG).show();
        // Saving and receipt mapping must read the slip and stake before both are cleared below.
        LastBetStore.save(requireContext(), slip, parseStake());
        PrintFlow.submit(this, SportsReceiptMapper.map(slip, parseStake(), order));
        slip.clear();
        if (stake != null) stake.setText("");
    }

    @Override public void onBetError(String message) { showError(message); }

    @Override public void onInvalidStake() { toast(R.string.sports_invalid_stake); }

    private void renderEvents() {
        if (eventAdapter == null || eventState == null) return;
        List<EventDto> visible = new ArrayList<>();
        for (EventDto event : eventState.getEvents()) {
            if (matches(event)) visible.add(event);
        }
        // Filtering happens before sorting, and the comparator depends on whether the snapshot is
        // a feed.
        Collections.sort(visible, SportsEventSorter.create(eventState.isFeed()));
        eventAdapter.submitList(visible);
        // The status shows when nothing is visible or there is an error; its text prefers the
        // error, then loading, then no events.
        status.setVisibility(visible.isEmpty() || eventState.getError() != null ? View.VISIBLE : View.GONE);
        if (eventState.getError() != null) {
            status.setText(getString(R.string.sports_error, eventState.getError()));
        } else if (eventState.isLoading()) {
            status.setText(R.string.sports_loading);
        } else {
            status.setText(R.string.sports_no_events);
        }
    }

    private void renderSlip() {
        if (slipAdapter == null) return;
        slipAdapter.submitList(slip.getSelections());
        emptySlip.setVisibility(slip.isEmpty() ? View.VISIBLE : View.GONE);
        renderTotals();
        placeBet.setEnabled(!slip.isEmpty() && !betCoordinator.isPlacing());
    }

    private void renderTotals() {
        if (totals == null) return;
        // An empty or unparsable stake counts as 0 in the payout.
        totals.setText(getString(R.string.sports_totals,
                slip.totalOdds(), slip.payout(parseStake())));
    }

    private boolean matches(EventDto event) {
        // Only events with status 0 or 1 are shown; status 1 is treated as live.
        int eventStatus = event.getStatus() != null ? event.getStatus() : -1;
        if ((eventStatus != 0 && eventStatus != 1)
                || !hasPositiveGameNumber(event.getGameNumber())) {
            return false;
        }
        // FILTER_LIVE keeps only status 1; FILTER_PREMATCH keeps only status 0.
        if (filter == SportsMenuBarFragment.FILTER_LIVE && eventStatus != 1) return false;
        if (filter == SportsMenuBarFragment.FILTER_PREMATCH && eventStatus == 1) return false;
        // The query is trimmed and lower-cased, so " Real " searches for "real" as a substring of
        // game number, teams or league.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        return needle.isEmpty()
                || contains(event.getGameNumber(), needle)
                || contains(event.getHome(), needle)
                || contains(event.getAway(), needle)
                || contains(event.getLeagueName(), needle);
    }

    private void restoreState(Bundle state) {
        if (state == null) return;
        filter = state.getInt(STATE_FILTER, filter);
        // A missing query resets to empty rather than keeping the current one.
        query = state.getString(STATE_QUERY, "");
        stake.setText(state.getString(STATE_STAKE, ""));

        long[] eventIds = state.getLongArray(STATE_EVENT_IDS);
        long[] betIds = state.getLongArray(STATE_BET_IDS);
        ArrayList<String> names = state.getStringArrayList(STATE_ODD_NAMES);
        ArrayList<String> lines = state.getStringArrayList(STATE_ODD_LINES);
        if (eventIds == null || betIds == null || names == null) return;
        // Pairs are cut to the shortest of ids and names: three event ids with two names yield two
        // selections; a missing line becomes "".
        for (int i = 0; i < eventIds.length && i < betIds.length && i < names.size(); i++) {
            pendingRestore.add(new BettingSlip.SavedSelection(
                    eventIds[i], betIds[i], names.get(i), lines != null && i < lines.size() ? lines.get(i) : ""));
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_FILTER, filter);
        outState.putString(STATE_QUERY, query);
        outState.putString(STATE_STAKE, stake != null ? stake.getText().toString() : "");
        List<BettingSlip.SavedSelection> saved = slip.save();
        // When the slip is empty, selections still pending are saved instead, so an unfinished
        // restore survives another recreation.
        if (saved.isEmpty()) saved = pendingRestore;
        long[] eventIds = new long[saved.size()];
        long[] betIds = new long[saved.size()];
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> lines = new ArrayList<>();
        // Each saved selection adds one entry to all four collections, keeping them the same
        // length.
        for (int i = 0; i < saved.size(); i++) {
            BettingSlip.SavedSelection item = saved.get(i);
            eventIds[i] = item.getEventId();
            betIds[i] = item.getBetTypeId();
            names.add(item.getOddName());
            lines.add(item.getOddLine());
        }
        outState.putLongArray(STATE_EVENT_IDS, eventIds);
        outState.putLongArray(STATE_BET_IDS, betIds);
        outState.putStringArrayList(STATE_ODD_NAMES, names);
        outState.putStringArrayList(STATE_ODD_LINES, lines);
        super.onSaveInstanceState(outState);
    }

    /**
     * A destroyed view, empty text or text such as "1,5" all parse to 0.
     */
    private double parseStake() {
        if (stake == null) return 0d;
        try { return Double.parseDouble(stake.getText().toString().trim()); }
        catch (NumberFormatException e) { return 0d; }
    }

    private void showError(String message) {
        // The status view is updated only while the view exists; the toast is shown regardless.
        if (status != null) {
            status.setVisibility(View.VISIBLE);
            status.setText(getString(R.string.sports_error, message));
        }
        Toast.makeText(requireContext(), getString(R.string.sports_error, message), Toast.LENGTH_LONG).show();
    }

    private void toast(int message) {
        // Does nothing when the fragment is not attached.
        if (isAdded()) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    private static boolean contains(String value, String needle) {
        // A null field never matches; the caller has already lower-cased the needle.
        return value != null && value.toLowerCase(Locale.ROOT).contains(needle);
    }

    /**
     * "105" passes, while "0", negatives, null and non-numeric text fail.
     */
    private static boolean hasPositiveGameNumber(String value) {
        try {
            return Long.parseLong(value) > 0L;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }
}
