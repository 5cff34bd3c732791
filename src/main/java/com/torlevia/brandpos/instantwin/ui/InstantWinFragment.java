package com.torlevia.brandpos.instantwin.ui;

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
import com.torlevia.brandpos.actions.printing.ActionReceiptMapper;
import com.torlevia.brandpos.instantwin.data.InstantWinRepository;
import com.torlevia.brandpos.instantwin.data.model.FastGameDto;
import com.torlevia.brandpos.instantwin.domain.InstantWinBetCoordinator;
import com.torlevia.brandpos.instantwin.domain.InstantWinSlip;
import com.torlevia.brandpos.network.model.response.PrintableResponse;
import com.torlevia.brandpos.printing.domain.ReceiptType;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.torlevia.brandpos.reports.ui.ReportRow;
import com.torlevia.brandpos.reports.ui.ReportRowAdapter;
import com.torlevia.brandpos.ui.SectionFilterTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the retail fast games. Tapping one puts it on the slip, where the ticket count is set
 * before placing.
 */
public class InstantWinFragment extends Fragment implements
        SectionFilterTarget,
        InstantWinRepository.Listener,
        InstantWinSlip.Listener,
        InstantWinBetCoordinator.Callback {

    /**
     * These live as long as the fragment, not the view. Only the query and the game id are saved
     * across recreation.
     */
    private final InstantWinRepository repository = new InstantWinRepository();
    private final InstantWinSlip slip = new InstantWinSlip();
    private final InstantWinBetCoordinator coordinator = new InstantWinBetCoordinator();
    /**
     * Holds the games in the same order as the rows passed to the adapter, so one list position
     * indexes both.
     */
    private final List<FastGameDto> shownGames = new ArrayList<>();
    private TextView status;
    private TextView gameName;
    private TextView ticketCount;
    private TextView totals;
    private Button minus;
    private Button plus;
    private Button place;
    private ReportRowAdapter adapter;
    private InstantWinRepository.State gameState;
    private String query = "";
    private static final String STATE_QUERY = "query", STATE_GAME_ID = "game_id";
    private long pendingGameId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instant_win, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ListView list = view.findViewById(R.id.listInstantWin);
        status = view.findViewById(R.id.textInstantWinStatus);
        gameName = view.findViewById(R.id.textInstantWinGame);
        ticketCount = view.findViewById(R.id.textInstantWinTickets);
        totals = view.findViewById(R.id.textInstantWinTotals);
        minus = view.findViewById(R.id.buttonInstantWinMinus);
        plus = view.findViewById(R.id.buttonInstantWinPlus);
        place = view.findViewById(R.id.buttonInstantWinPlace);

        adapter = new ReportRowAdapter(requireContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> onGameClicked(position));
        // A restored game id is not selected here. onInstantWinStateChanged selects it once the
        // games arrive.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString(STATE_QUERY, "");
            pendingGameId = savedInstanceState.getLong(STATE_GAME_ID, 0L);
        }

        minus.setOnClickListener(v -> slip.decrement());
        plus.setOnClickListener(v -> slip.increment());
        place.setOnClickListener(v -> {
            if (PrintFlow.checkReady(this)) {
                coordinator.place(slip, this);
            }
        });

        // Listeners are attached only after the views are bound, because their callbacks render
        // into those views.
        slip.setListener(this);
        repository.setListener(this);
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
        // Loads at most once. It skips the load when games are already held or a load is running,
        // which happens when the view is recreated over the same repository.
        if (repository.getState().getGames().isEmpty() && !repository.getState().isLoading()) {
            repository.load();
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached before cancelling, so no callback reaches views that are being
        // destroyed.
        repository.setListener(null);
        repository.cancel();
        slip.setListener(null);
        coordinator.cancel();
        super.onDestroyView();
    }

    @Override
    public void onInstantWinStateChanged(@NonNull InstantWinRepository.State state) {
        gameState = state;
        // The pending id is consumed by the first state that holds games and reset to 0, so later
        // updates do not reselect the game. 0 means there is nothing pending.
        if (pendingGameId > 0 && !state.getGames().isEmpty()) {
            for (FastGameDto game : state.getGames()) {
                if (game.getId() != null && game.getId() == pendingGameId) {
                    slip.select(game);
                    break;
                }
            }
            pendingGameId = 0;
        }
        renderList();
    }

    @Override
    public void onSlipChanged() {
        renderSlip();
    }

    @Override
    public void onPlacingChanged(boolean placing) {
        // Guards against a call before onViewCreated has bound the button.
        if (place == null) {
            return;
        }
        place.setText(placing ? R.string.sports_bet_loading : R.string.sports_place_bet);
        renderSlip();
    }

    @Override
    public void onBetPlaced(@NonNull PrintableResponse response) {
        if (!isAdded()) {
            return;
        }
        Toast.makeText(requireContext(), getString(R.string.sports_bet_success, ""), Toast.LENGTH_LONG).show();
        // Must run before slip.clear(), because the amount is read from the slip. An instant win
        // receipt has no customer, hence the empty string.
        PrintFlow.submit(this, ActionReceiptMapper.map(ReceiptType.INSTANT_WIN, "", slip.totalStake(), response));
        slip.clear();
    }

    @Override
    public void onBetError(@NonNull String message) {
        showError(message);
    }

    @Override
    public void onIncompleteSlip() {
        toast(R.string.instant_win_select_game);
    }

    private void onGameClicked(int position) {
        // Ignored while a bet is placing, so the receipt matches the slip that was sent. The list
        // may also have been replaced since the tap, so out-of-range positions are ignored.
        if (coordinator.isPlacing() || position < 0 || position >= shownGames.size()) {
            return;
        }
        slip.select(shownGames.get(position));
    }

    private void renderList() {
        // Renders only after the view is bound and the first game state has arrived.
        if (adapter == null || gameState == null) {
            return;
        }
        shownGames.clear();
        List<ReportRow> rows = new ArrayList<>();
        // Trimmed and lowercased with Locale.ROOT, so matching does not depend on the device
        // locale. An empty needle matches every game.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (FastGameDto game : gameState.getGames()) {
            if (needle.isEmpty() || contains(game.getName(), needle)) {
                shownGames.add(game);
                rows.add(new ReportRow(game.getName() != null ? game.getName() : "",
                        game.getTicketPrice() + "/ticket"));
            }
        }

        adapter.submitList(rows);
        // Shown when nothing matches or an error exists. The text is chosen in priority order:
        // error, then loading, then no games.
        status.setVisibility(rows.isEmpty() || gameState.getError() != null ? View.VISIBLE : View.GONE);
        if (gameState.getError() != null) {
            status.setText(getString(R.string.instant_win_error, gameState.getError()));
        } else if (gameState.isLoading()) {
            status.setText(R.string.instant_win_loading);
        } else {
            status.setText(R.string.instant_win_no_games);
        }
    }

    private void renderSlip() {
        if (totals == null) {
            return;
        }
        FastGameDto game = slip.getGame();
        if (game == null) {
            gameName.setText(R.string.instant_win_select_game);
        } else {
            gameName.setText(game.getName() != null ? game.getName() : "");
        }
        ticketCount.setText(String.valueOf(slip.getTickets()));
        totals.setText(getString(R.string.instant_win_totals,
                game != null ? game.getTicketPrice() : 0, slip.totalStake()));
        // Kept disabled while a placement is running, so the slip cannot change under the request.
        boolean editable = !slip.isEmpty() && !coordinator.isPlacing();
        minus.setEnabled(editable && slip.getTickets() > InstantWinSlip.MIN_TICKETS);
        plus.setEnabled(editable && slip.getTickets() < InstantWinSlip.MAX_TICKETS);
        place.setEnabled(editable);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(STATE_QUERY, query);
        // 0 is saved when there is no game or no id, which is the same "none" value pendingGameId
        // uses.
        FastGameDto game = slip.getGame();
        outState.putLong(STATE_GAME_ID, game != null && game.getId() != null ? game.getId() : 0L);
        super.onSaveInstanceState(outState);
    }

    private void showError(String message) {
        if (status != null) {
            status.setVisibility(View.VISIBLE);
            status.setText(getString(R.string.instant_win_error, message));
        }
        Toast.makeText(requireContext(), getString(R.string.instant_win_error, message), Toast.LENGTH_LONG).show();
    }

    private void toast(int res) {
        if (isAdded()) {
            Toast.makeText(requireContext(), res, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean contains(String value, String needle) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(needle);
    }
}
