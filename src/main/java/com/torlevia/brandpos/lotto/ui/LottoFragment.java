/*
 * Drives the lotto screen from game list to placed bet. Each resume loads the catalogue, first
 * fetching the cashier currency when the session lacks it. The repository pushes states into
 * onLottoStateChanged, which renders the filtered list. Picking a game clears the slip and shows
 * the number grids, whose selections live in two sets shared with the number adapters. Completed
 * picks become slip lines, and placing goes through the coordinator once printing is ready. A
 * successful bet maps the still-filled slip to a receipt before it is cleared. The query and the
 * open game's id are saved so that a recreated screen can reopen that game when the catalogue
 * arrives.
 */
package com.torlevia.brandpos.lotto.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.lotto.data.LottoRepository;
import com.torlevia.brandpos.lotto.data.model.LottoTypeDto;
import com.torlevia.brandpos.lotto.domain.LottoBetCoordinator;
import com.torlevia.brandpos.lotto.domain.LottoSlip;
import com.torlevia.brandpos.lotto.printing.LottoReceiptMapper;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.response.PlaceLottoBetResponse;
import com.torlevia.brandpos.network.model.response.UserStatusResponse;
import com.torlevia.brandpos.network.service.AuthApiService;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.torlevia.brandpos.ui.SectionFilterTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lotto workspace: active games list -> picker (number grids) -> slip -> place bet.
 * Subclassed by {@link RapidosFragment}, which only switches the catalogue's
 * rapidos filter.
 */
public class LottoFragment extends Fragment implements SectionFilterTarget,
        LottoRepository.Listener,
        LottoSlip.Listener,
        LottoProductAdapter.Listener,
        LottoSlipAdapter.Listener,
        LottoBetCoordinator.Callback {

    /** @return true for the rapidos catalogue, false for plain lotto. */
    protected boolean isRapidosCatalog() {
        // Selects which catalogue half renderList keeps: games whose isRapidos() equals this
        // value. The base screen shows the non-rapidos games and a subclass flips it.
        return false;
    }

    private final LottoRepository repository = new LottoRepository();
    private final LottoSlip slip = new LottoSlip();
    private final LottoBetCoordinator coordinator = new LottoBetCoordinator();
    /**
     * Sorted sets hold the current picks. bindGrids hands these exact instances to the number
     * adapters, so they are always cleared in place and never replaced.
     */
    private final TreeSet<Integer> mains = new TreeSet<>();
    private final TreeSet<Integer> bonuses = new TreeSet<>();

    private ListView productList;
    private View picker;
    private TextView status;
    private TextView pickHint;
    private TextView bonusHint;
    private TextView totals;
    private TextView emptySlip;
    private Button place;
    private Button back;
    private GridView bonusGrid;

    private LottoProductAdapter productAdapter;
    private LottoNumberAdapter mainAdapter;
    private LottoNumberAdapter bonusAdapter;
    private LottoSlipAdapter slipAdapter;

    /**
     * Stays null until the repository's first callback; renderList does nothing before then.
     */
    private LottoRepository.State lottoState;
    private LottoTypeDto selectedType;
    private String query = "";
    /**
     * Zero means no game is waiting to be reopened after recreation.
     */
    private long pendingTypeId;

    private static final String STATE_QUERY = "query";
    private static final String STATE_TYPE_ID = "type_id";
    private Call<UserStatusResponse> currencyCall;
    private final AuthApiService authApi = ApiClient.create(AuthApiService.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lotto, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        productList = view.findViewById(R.id.listLottoProducts);
        picker = view.findViewById(R.id.containerLottoPicker);
        status = view.findViewById(R.id.textLottoStatus);
        pickHint = view.findViewById(R.id.textLottoPickHint);
        bonusHint = view.findViewById(R.id.textLottoBonusHint);
        totals = view.findViewById(R.id.textLottoTotals);
        emptySlip = view.findViewById(R.id.textLottoEmptySlip);
        back = view.findViewById(R.id.buttonLottoBack);
        place = view.findViewById(R.id.buttonLottoPlace);
        bonusGrid = view.findViewById(R.id.gridLottoBonus);
        // Only the main grid's adapter is kept, so this view is a local.
        GridView mainGrid = view.findViewById(R.id.gridLottoMain);

        productAdapter = new LottoProductAdapter(requireContext(), this);
        // Grid taps are routed to toggleMain or toggleBonus, which enforce the pick limits.
        mainAdapter = new LottoNumberAdapter(requireContext(), this::toggleMain);
        bonusAdapter = new LottoNumberAdapter(requireContext(), this::toggleBonus);
        slipAdapter = new LottoSlipAdapter(requireContext(), this);
        productList.setAdapter(productAdapter);
        mainGrid.setAdapter(mainAdapter);
        bonusGrid.setAdapter(bonusAdapter);
        ((ListView) view.findViewById(R.id.listLottoSlip)).setAdapter(slipAdapter);

        // Restore the query and the game to reopen once the catalogue arrives.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString(STATE_QUERY, "");
            pendingTypeId = savedInstanceState.getLong(STATE_TYPE_ID, 0);
        }

        back.setOnClickListener(v -> showList());
        view.findViewById(R.id.buttonLottoClear).setOnClickListener(v -> slip.clear());
        view.findViewById(R.id.buttonLottoAddLine).setOnClickListener(v -> addLine());
        view.findViewById(R.id.buttonLottoQuickPick).setOnClickListener(v -> {
            // Quick pick is handed the current type, which may be null. Only the duplicate and
            // incomplete outcomes produce feedback.
            LottoSlip.AddResult result = slip.addQuickPick(selectedType);
            if (result == LottoSlip.AddResult.DUPLICATE) toast(R.string.lotto_duplicate);
            else if (result == LottoSlip.AddResult.INCOMPLETE) toast(R.string.lotto_incomplete);
        });
        place.setOnClickListener(v -> {
            // The bet is placed only after PrintFlow reports it can go ahead, so a placed bet can
            // reach the print step in onBetPlaced.
            if (PrintFlow.checkReady(this)) coordinator.place(slip, selectedType, this);
        });

        // Listeners are attached only once the views and adapters above exist, because their
        // callbacks redraw those views.
        slip.setListener(this);
        repository.setListener(this);
        renderSlip();
        // A game still open from before the view was destroyed is shown again in the new views.
        if (selectedType != null) showPicker(selectedType);
    }

    @Override
    public void setFilter(int filterType, String query) {
        // A null query is stored as empty, which renderList treats as "show all".
        this.query = query != null ? query : "";
        renderList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but loadCatalogue only starts a load when nothing is held or
        // already loading.
        loadCatalogue();
    }

    @Override
    public void onDestroyView() {
        // Cancelling and nulling the call makes any late callback fail the identity check in the
        // callbacks below.
        if (currencyCall != null) {
            currencyCall.cancel();
            currencyCall = null;
        }
        // The listeners are detached before cancelling, so work that ends later does not call back
        // into views that are gone.
        repository.setListener(null);
        repository.cancel();
        slip.setListener(null);
        coordinator.cancel();
        super.onDestroyView();
    }

    private void loadCatalogue() {
        SessionManager session = SessionManager.getInstance();
        String currency = session.getCashierCurrencyCode();
        // Without a stored currency the catalogue cannot be requested, so the currency is fetched
        // first and that request's callback starts the load.
        if (currency == null || currency.isEmpty()) {
            fetchCurrencyThenLoad();
            return;
        }
        // This avoids restarting a catalogue that is already held or still in flight.
        if (repository.getState().getProducts().isEmpty() && !repository.getState().isLoading()) {
            repository.load(currency);
        }
    }

    private void fetchCurrencyThenLoad() {
        // At most one currency request runs at a time; repeated resumes while it is pending do
        // nothing.
        if (currencyCall != null) return;
        SessionManager session = SessionManager.getInstance();
        if (status != null) {
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.lotto_loading);
        }
        currencyCall = authApi.getUserStatus(session.getUserToken(), "");
        currencyCall.enqueue(new Callback<UserStatusResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserStatusResponse> call,
                                   @NonNull Response<UserStatusResponse> response) {
                // Only the call currently tracked may act. A cancelled or replaced call's response
                // is dropped here.
                if (currencyCall != call) return;
                currencyCall = null;
                if (!isAdded()) return;
                UserStatusResponse body = response.body();
                String currency = null;
                // The currency name is read from the first user's data. Any missing link in that
                // chain leaves it null and ends in the error below.
                if (body != null && body.isSuccessful()
                        && !body.getUsers().isEmpty()
                        && body.getUsers().get(0).getData() != null
                        && body.getUsers().get(0).getData().getCurrency() != null) {
                    currency = body.getUsers().get(0).getData().getCurrency().getName();
                }
                if (currency == null || currency.isEmpty()) {
                    showError("Missing cashier currency");
                    return;
                }
                // Caching the currency in the session lets later loadCatalogue calls skip this
                // fetch.
                SessionManager.getInstance().setCashierCurrencyCode(currency);
                repository.load(currency);
            }

            @Override
            public void onFailure(@NonNull Call<UserStatusResponse> call, @NonNull Throwable t) {
                if (currencyCall != call) return;
                currencyCall = null;
                // A cancelled call shows no error; it is ended on purpose in onDestroyView.
                if (call.isCanceled() || !isAdded()) return;
                showError(t.getMessage() != null ? t.getMessage() : "network");
            }
        });
    }

    @Override
    public void onLottoStateChanged(@NonNull LottoRepository.State state) {
        // The state is kept so that later query changes and returns to the list can re-filter
        // without a reload.
        this.lottoState = state;
        // Only the first state that holds products is checked. If it doesn't contain the game, the
        // id is still cleared and the game isn't reopened.
        if (pendingTypeId > 0 && !state.getProducts().isEmpty()) {
            for (LottoTypeDto p : state.getProducts()) {
                // The null check keeps the Long from unboxing a null. For example, a saved id of
                // 42 reopens the game whose id is 42, and the renderList call below then returns
                // early because a game is selected.
                if (p.getId() != null && p.getId() == pendingTypeId) {
                    showPicker(p);
                    break;
                }
            }
            pendingTypeId = 0;
        }
        // While the picker is open this is a no-op, and the list is redrawn on the return through
        // showList.
        renderList();
    }

    @Override
    public void onProductClicked(@NonNull LottoTypeDto type) {
        // Lines are priced against the selected type, so switching games starts a fresh slip.
        slip.clear();
        showPicker(type);
    }

    @Override
    public void onRemoveLine(int index) {
        slip.remove(index);
    }

    @Override
    public void onSlipChanged() {
        renderSlip();
    }

    @Override
    public void onPlacingChanged(boolean placing) {
        if (place == null) return;
        place.setText(placing ? R.string.sports_bet_loading : R.string.sports_place_bet);
        // Uses the same enabling rule as renderSlip: not placing, a game chosen and at least one
        // line.
        place.setEnabled(!placing && selectedType != null && !slip.isEmpty());
    }

    @Override
    public void onBetPlaced(@Nullable PlaceLottoBetResponse response) {
        // The bet may finish after the fragment has detached, and requireContext would then throw.
        if (!isAdded()) return;
        String number = response != null ? response.getNumber() : null;
        // A bet number such as "123" gives the suffix " (123)". A missing or empty number adds
        // nothing.
        String suffix = (number != null && !number.isEmpty()) ? " (" + number + ")" : "";
        Toast.makeText(requireContext(), getString(R.string.sports_bet_success, suffix),
                Toast.LENGTH_LONG).show();
        // Must run before slip.clear() and showList(), because the mapper reads the slip lines and
        // selectedType, and showList sets selectedType to null.
        PrintFlow.submit(this, LottoReceiptMapper.map(slip, selectedType, response));
        slip.clear();
        showList();
    }

    @Override
    public void onBetError(@NonNull String error) {
        showError(error);
    }

    @Override
    public void onIncompleteSlip() {
        toast(R.string.lotto_incomplete);
    }

    private void addLine() {
        // Any result other than ADDED or DUPLICATE is reported as incomplete.
        LottoSlip.AddResult result = slip.addLine(selectedType, mains, bonuses);
        if (result == LottoSlip.AddResult.ADDED) {
            // Picks are cleared only on success, so after a duplicate or incomplete result the
            // user can adjust the same selection.
            mains.clear();
            bonuses.clear();
            bindGrids();
        } else if (result == LottoSlip.AddResult.DUPLICATE) {
            toast(R.string.lotto_duplicate);
        } else {
            toast(R.string.lotto_incomplete);
        }
    }

    private void toggleMain(int number) {
        if (selectedType == null) return;
        // A tap removes a picked number. Otherwise it adds the number only while below the limit.
        // With a limit of 6 and six picks, a seventh tap does nothing, while tapping a picked
        // number frees a slot.
        if (!mains.remove(number) && mains.size() < selectedType.getSelectNumbers()) mains.add(number);
        bindGrids();
    }

    private void toggleBonus(int number) {
        if (selectedType == null) return;
        if (!bonuses.remove(number)
                && bonuses.size() < selectedType.getSelectBonusNumbers()) bonuses.add(number);
        bindGrids();
    }

    /**
     * Dereferences the views without null checks, so it is only called once onViewCreated has
     * bound them.
     */
    private void showPicker(LottoTypeDto type) {
        selectedType = type;
        mains.clear();
        bonuses.clear();
        productList.setVisibility(View.GONE);
        picker.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        status.setVisibility(View.GONE);
        // The bonus hint and grid are hidden when the game asks for no bonus picks.
        boolean hasBonus = type.getSelectBonusNumbers() > 0;
        bonusHint.setVisibility(hasBonus ? View.VISIBLE : View.GONE);
        bonusGrid.setVisibility(hasBonus ? View.VISIBLE : View.GONE);
        bindGrids();
        renderSlip();
    }

    private void showList() {
        selectedType = null;
        mains.clear();
        bonuses.clear();
        // The null checks let this run even when the views have not been bound.
        if (picker != null) picker.setVisibility(View.GONE);
        if (productList != null) productList.setVisibility(View.VISIBLE);
        if (back != null) back.setVisibility(View.GONE);
        renderList();
        renderSlip();
    }

    private void bindGrids() {
        // Before onViewCreated the adapters do not exist, and without a game there is nothing to
        // size the grids by.
        if (selectedType == null || mainAdapter == null) return;
        mainAdapter.bind(selectedType.getMaxNumber(), mains);
        // The bonus grid is always bound with at least one button, even when the game's maximum
        // bonus number is 0.
        bonusAdapter.bind(Math.max(1, selectedType.getMaxBonusNumber()), bonuses);
        pickHint.setText(getString(R.string.lotto_pick_hint, mains.size(), selectedType.getSelectNumbers(),
                selectedType.getName() != null ? selectedType.getName() : ""));
    }

    private void renderList() {
        // Skipped before the first state and while a game is open, since the list is hidden then.
        if (productAdapter == null || lottoState == null || selectedType != null) return;
        List<LottoTypeDto> filtered = new ArrayList<>();
        // Matching is a case-insensitive substring test. The query " pick " matches a game named
        // "Daily Pick", and games without a name never match a non-empty query.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (LottoTypeDto p : lottoState.getProducts()) {
            // Keep only the active catalogue's games, and only upcoming draws.
            if (p.isRapidos() != isRapidosCatalog()) continue;
            // Games without an upcoming draw are dropped even when their name matches.
            if (p.nextDraw() == null) continue;
            if (needle.isEmpty() || contains(p.getName(), needle)) filtered.add(p);
        }
        productAdapter.submitList(filtered);

        // The status line shows when nothing is listed or an error exists. Its text prefers the
        // error, then loading, then "no products".
        boolean showStatus = filtered.isEmpty() || lottoState.getError() != null;
        status.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        if (lottoState.getError() != null) {
            status.setText(getString(R.string.lotto_error, lottoState.getError()));
        } else if (lottoState.isLoading()) {
            status.setText(R.string.lotto_loading);
        } else {
            status.setText(R.string.lotto_no_products);
        }
    }

    private void renderSlip() {
        if (slipAdapter == null) return;
        slipAdapter.submitList(slip.getLines());
        emptySlip.setVisibility(slip.isEmpty() ? View.VISIBLE : View.GONE);
        // Totals are priced with the selected type, which is null while the list is shown.
        totals.setText(getString(R.string.lotto_totals, slip.getLines().size(),
                slip.payment(selectedType)));
        // Enabled only with a chosen game, a non-empty slip and no placement in progress.
        place.setEnabled(selectedType != null && !slip.isEmpty() && !coordinator.isPlacing());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(STATE_QUERY, query);
        // Writes 0 when no game is open or the game has no id, which onLottoStateChanged treats as
        // nothing to reopen.
        outState.putLong(STATE_TYPE_ID,
                selectedType != null && selectedType.getId() != null ? selectedType.getId() : 0);
        super.onSaveInstanceState(outState);
    }

    private void showError(String message) {
        if (status != null) {
            status.setVisibility(View.VISIBLE);
            status.setText(getString(R.string.lotto_error, message));
        }
        // requireContext throws when the fragment is detached, so callers reach this only while it
        // is attached.
        Toast.makeText(requireContext(), getString(R.string.lotto_error, message),
                Toast.LENGTH_LONG).show();
    }

    private void toast(int res) {
        // Feedback is dropped silently after detach instead of throwing.
        if (isAdded()) Toast.makeText(requireContext(), res, Toast.LENGTH_SHORT).show();
    }

    private static boolean contains(String value, String needle) {
        // A null name never matches. The needle arrives already lower-cased by renderList.
        return value != null && value.toLowerCase(Locale.ROOT).contains(needle);
    }
}
