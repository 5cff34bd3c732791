/*
 * Runs the jackpot screen, which shows either the open pools, filtered by a search query, or the
 * events of one chosen pool, using a single ListView. PoolRepository delivers pools and pool
 * detail through its callbacks, JackpotSlip reports each pick change so the slip panel, totals and
 * odd colours are redrawn, and JackpotBetCoordinator places the bet and reports back. After a bet
 * is placed, a receipt is printed and the screen returns to the pool list. A non-null selectedGame
 * marks detail mode. The query and the chosen pool id survive recreation, and the saved pool is
 * reloaded once pools arrive again.
 */
package com.torlevia.brandpos.jackpot.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.jackpot.data.PoolRepository;
import com.torlevia.brandpos.jackpot.data.model.PoolEventDto;
import com.torlevia.brandpos.jackpot.data.model.PoolGameDto;
import com.torlevia.brandpos.jackpot.data.model.PoolOddDto;
import com.torlevia.brandpos.jackpot.domain.JackpotBetCoordinator;
import com.torlevia.brandpos.jackpot.domain.JackpotSlip;
import com.torlevia.brandpos.jackpot.printing.JackpotReceiptMapper;
import com.torlevia.brandpos.network.model.response.PrintableResponse;
import com.torlevia.brandpos.printing.domain.JsonValue;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.torlevia.brandpos.ui.SectionFilterTarget;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JackpotFragment extends Fragment implements
        SectionFilterTarget,
        PoolRepository.Listener,
        JackpotSlip.Listener,
        JackpotPoolAdapter.Listener,
        JackpotEventAdapter.Listener,
        JackpotSlipAdapter.Listener,
        JackpotBetCoordinator.Callback {

    private final PoolRepository repository = new PoolRepository();
    private final JackpotSlip slip = new JackpotSlip();
    private final JackpotBetCoordinator coordinator = new JackpotBetCoordinator();
    private ListView list;
    private TextView status;
    private TextView totals;
    private TextView emptySlip;
    private Button back;
    private Button place;
    private JackpotPoolAdapter poolAdapter;
    private JackpotEventAdapter eventAdapter;
    private JackpotSlipAdapter slipAdapter;
    /**
     * Latest state from the repository; it stays null until the first onPoolsChanged, and
     * renderList draws nothing before then.
     */
    private PoolRepository.State poolState;
    private PoolGameDto selectedGame;
    private String query = "";
    private static final String STATE_QUERY = "query", STATE_POOL_ID = "pool_id";
    /**
     * Pool id restored from saved state, reloaded after the next pool delivery; 0 means none is
     * pending.
     */
    private long pendingPoolId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_jackpot, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        list = view.findViewById(R.id.listJackpot);
        status = view.findViewById(R.id.textJackpotStatus);
        totals = view.findViewById(R.id.textJackpotTotals);
        emptySlip = view.findViewById(R.id.textJackpotEmptySlip);
        back = view.findViewById(R.id.buttonJackpotBack);
        place = view.findViewById(R.id.buttonJackpotPlace);

        poolAdapter = new JackpotPoolAdapter(requireContext(), this);
        eventAdapter = new JackpotEventAdapter(requireContext(), slip, this);
        slipAdapter = new JackpotSlipAdapter(requireContext(), this);

        ListView slipList = view.findViewById(R.id.listJackpotSlip);
        slipList.setAdapter(slipAdapter);
        // Restores the query and the pool id written by onSaveInstanceState; the pool itself is
        // loaded later in onPoolsChanged.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString(STATE_QUERY, "");
            pendingPoolId = savedInstanceState.getLong(STATE_POOL_ID, 0L);
        }

        back.setOnClickListener(v -> showList());
        view.findViewById(R.id.buttonJackpotClear).setOnClickListener(v -> slip.clear());
        view.findViewById(R.id.buttonJackpotRandom).setOnClickListener(v -> {
            // Random picks need a game's events, so this button does nothing on the pool list.
            if (selectedGame != null) {
                slip.selectRandom(selectedGame);
            }
        });
        place.setOnClickListener(v -> {
            // A bet is only started when PrintFlow.checkReady returns true, and then it is placed
            // against the currently selected game.
            if (PrintFlow.checkReady(this)) {
                coordinator.place(slip, selectedGame, this);
            }
        });

        // Listeners are registered last, after every view and adapter they render into exists.
        slip.setListener(this);
        repository.setListener(this);
        // Draws the empty slip panel and a disabled Place button before any pick exists.
        renderSlip();
    }

    @Override
    public void setFilter(int filter, @Nullable String query) {
        this.query = query != null ? query : "";
        renderList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads pools only when none are held and no load is running, so returning to the screen
        // does not fetch again.
        if (repository.getState().getGames().isEmpty() && !repository.getState().isLoading()) {
            repository.loadPools();
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached and pending work cancelled before the views go away, so late
        // callbacks do not render into destroyed views.
        repository.setListener(null);
        repository.cancel();
        slip.setListener(null);
        coordinator.cancel();
        super.onDestroyView();
    }

    @Override
    public void onPoolsChanged(PoolRepository.State state) {
        // On the first delivery after a restore, the saved pool's detail is requested and
        // pendingPoolId is reset, so this happens only once. The list is drawn meanwhile, and
        // onPoolDetailLoaded then switches to events.
        poolState = state; if (pendingPoolId > 0) { repository.loadPoolDetail(pendingPoolId); pendingPoolId = 0; } renderList();
    }

    @Override
    public void onPoolDetailLoaded(PoolGameDto game) {
        // Entering a pool clears the slip, because picks belong to one game. The list then shows
        // that pool's events.
        selectedGame = game;
        slip.clear();
        list.setAdapter(eventAdapter);
        eventAdapter.submitList(game.getEvents());
        back.setVisibility(View.VISIBLE);
        status.setVisibility(View.GONE);
        renderSlip();
    }

    @Override
    public void onPoolError(String message) {
        showError(message);
    }

    @Override
    public void onPoolClicked(PoolGameDto game) {
        // A pool without an id cannot be loaded, so a click on it is ignored.
        if (game.getId() == null) {
            return;
        }
        repository.loadPoolDetail(game.getId());
    }

    @Override
    public void onOddClicked(PoolEventDto event, PoolOddDto odd) {
        // Only an unavailable odd needs feedback here; the other results redraw through
        // onSlipChanged.
        if (slip.toggle(event, odd) == JackpotSlip.ToggleResult.UNAVAILABLE) {
            toast(R.string.sports_unavailable);
        }
    }

    @Override
    public void onRemoveEvent(long eventId) {
        slip.removeEvent(eventId);
    }

    @Override
    public void onSlipChanged() {
        renderSlip();
        // The event adapter is on screen only in detail mode, where its rows are redrawn to
        // recolour the selected odds.
        if (selectedGame != null) {
            eventAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlacingChanged(boolean placing) {
        // Guards against a call made before onViewCreated has bound the button. The enabled rule
        // matches renderSlip, with the placing flag given directly.
        if (place == null) {
            return;
        }
        place.setText(placing ? R.string.sports_bet_loading : R.string.sports_place_bet);
        place.setEnabled(!placing && selectedGame != null && slip.canPlace(selectedGame));
    }

    @Override
    public void onBetPlaced(PrintableResponse response) {
        // The response can arrive after the fragment has been detached, when requireContext would
        // throw.
        if (!isAdded()) {
            return;
        }
        Toast.makeText(requireContext(), getString(R.string.sports_bet_success, ""), Toast.LENGTH_LONG).show();
        // The response is converted to a JSON tree, and JsonValue.first is given the candidate key
        // names in order for the order id, then for the barcode.
        String orderId = JsonValue.first(new Gson().toJsonTree(response), "orderNumber", "orderId", "id");
        String barcode = JsonValue.first(new Gson().toJsonTree(response), "barcode", "barcode2");
        // The receipt is mapped before the slip is cleared and before showList nulls selectedGame,
        // because the mapper reads both.
        PrintFlow.submit(this, JackpotReceiptMapper.map(slip, selectedGame, orderId, barcode));
        slip.clear();
        showList();
    }

    @Override
    public void onBetError(String message) {
        showError(message);
    }

    @Override
    public void onIncompleteSlip() {
        toast(R.string.jackpot_incomplete);
    }

    @Override
    public void onMaxLinesExceeded(int maxLines) {
        Toast.makeText(requireContext(), getString(R.string.jackpot_max_lines, maxLines), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns to pool mode. selectedGame is nulled first, because renderList returns early while a
     * game is selected.
     */
    private void showList() {
        selectedGame = null;
        slip.clear();
        if (list != null) {
            list.setAdapter(poolAdapter);
        }
        if (back != null) {
            back.setVisibility(View.GONE);
        }
        renderList();
        renderSlip();
    }

    private void renderList() {
        // Does nothing before the views exist, before the first pool state arrives, or while a
        // pool's events are shown.
        if (poolAdapter == null || poolState == null || selectedGame != null) {
            return;
        }
        List<PoolGameDto> filtered = new ArrayList<>();
        // Matching is trimmed and case-insensitive on name, sport or bet type, and closed pools
        // are always skipped. For example, " Foot " becomes "foot" and matches the sport
        // "Football"; an empty query keeps every open pool.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (PoolGameDto game : poolState.getGames()) {
            if (!game.isOpen()) {
                continue;
            }
            if (needle.isEmpty()
                    || contains(game.getName(), needle)
                    || contains(game.getSportTypeName(), needle)
                    || contains(game.getBetTypeName(), needle)) {
                filtered.add(game);
            }
        }

        list.setAdapter(poolAdapter);
        poolAdapter.submitList(filtered);
        // The status shows when no pools match or an error exists. Its text takes the error first,
        // then loading, then "no pools". While a load runs with pools already listed and no error,
        // the status stays hidden.
        status.setVisibility(filtered.isEmpty() || poolState.getError() != null ? View.VISIBLE : View.GONE);
        if (poolState.getError() != null) {
            status.setText(getString(R.string.jackpot_error, poolState.getError()));
        } else if (poolState.isLoading()) {
            status.setText(R.string.jackpot_loading);
        } else {
            status.setText(R.string.jackpot_no_pools);
        }
    }

    private void renderSlip() {
        if (slipAdapter == null) {
            return;
        }
        slipAdapter.submitList(slip.getPicks());
        emptySlip.setVisibility(slip.getPicks().isEmpty() ? View.VISIBLE : View.GONE);
        // In pool mode selectedGame is null: lines and stake come from the slip with a null game,
        // and the per-line amount shows 0.
        int lines = slip.lineCount(selectedGame);
        int stake = slip.totalStake(selectedGame);
        int stakePerLine = selectedGame != null ? selectedGame.getBetAmountPerLine() : 0;
        totals.setText(getString(R.string.jackpot_totals, lines, stakePerLine, stake));
        // Place is enabled only in detail mode, when the slip can be placed for that game and no
        // placement is in flight.
        place.setEnabled(selectedGame != null && slip.canPlace(selectedGame) && !coordinator.isPlacing());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(STATE_QUERY, query);
        // Saves 0 when no pool is open or it has no id, which reads back as nothing pending.
        outState.putLong(STATE_POOL_ID, selectedGame != null && selectedGame.getId() != null ? selectedGame.getId() : 0L);
        super.onSaveInstanceState(outState);
    }

    /**
     * The status text is updated only when the view exists; the toast is shown either way.
     */
    private void showError(String message) {
        if (status != null) {
            status.setVisibility(View.VISIBLE);
            status.setText(getString(R.string.jackpot_error, message));
        }
        Toast.makeText(requireContext(), getString(R.string.jackpot_error, message), Toast.LENGTH_LONG).show();
    }

    /**
     * Skips the toast when the fragment is not attached.
     */
    private void toast(int res) {
        if (isAdded()) {
            Toast.makeText(requireContext(), res, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null-safe, case-insensitive substring test; the needle must already be lowercased.
     */
    private static boolean contains(String value, String needle) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(needle);
    }
}
