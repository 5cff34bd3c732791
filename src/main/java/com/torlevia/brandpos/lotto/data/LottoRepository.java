package com.torlevia.brandpos.lotto.data;

import com.torlevia.brandpos.lotto.data.api.LottoApiService;
import com.torlevia.brandpos.lotto.data.model.GetLottoDataResponse;
import com.torlevia.brandpos.lotto.data.model.LottoTypeDto;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.model.request.GetLottoDataRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

/**
 * Owns lotto-data loading and state and reports snapshots to a listener. Every
 * fetch captures a generation counter so a late response from a cancelled load
 * can never mutate state; only the current generation may write the product
 * list.
 */
public final class LottoRepository {

    public interface Listener {
        void onLottoStateChanged(State state);
    }

    /** One immutable render snapshot. */
    public static final class State {
        private final List<LottoTypeDto> products;
        private final boolean loading;
        private final String error;

        State(List<LottoTypeDto> products, boolean loading, String error) {
            this.products = Collections.unmodifiableList(products);
            this.loading = loading;
            this.error = error;
        }

        public List<LottoTypeDto> getProducts() { return products; }
        public boolean isLoading() { return loading; }
        public String getError() { return error; }
    }

    private final LottoApiService api;
    private final List<LottoTypeDto> products = new ArrayList<>();
    private boolean loading;
    private String error;

    private long generation;
    private Call<GetLottoDataResponse> call;
    private Listener listener;

    LottoRepository(LottoApiService api) {
        this.api = api;
    }

    public LottoRepository() {
        this(ApiClient.create(LottoApiService.class));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // Pushes the current snapshot at once, so a new listener does not wait for the next
        // change.
        if (listener != null) notifyChanged();
    }

    public State getState() {
        // Copies products so a handed-out snapshot does not change when a later load rewrites the
        // list.
        return new State(new ArrayList<>(products), loading, error);
    }

    /**
     * Loads lotto data for the cashier's currency. An empty currencyCode is
     * delivered as an error without issuing a request.
     */
    public void load(String currencyCode) {
        // A second load while one is in flight is ignored, not queued. Call cancel() first to
        // force a fresh load.
        if (loading) return;
        // Captured before the request. cancel() bumps generation, which turns this request's
        // callback into a no-op.
        final long requestGeneration = generation;
        loading = true;
        error = null;
        notifyChanged();

        // Null and empty codes are handled the same way. That path reports an error and never
        // touches the network.
        String currency = currencyCode != null && !currencyCode.isEmpty() ? currencyCode : "";
        if (currency.isEmpty()) {
            loading = false;
            error = "Missing cashier currency";
            notifyChanged();
            return;
        }

        call = api.getLottoData(GetLottoDataRequest.listRefresh(currency));
        ApiExecutor.enqueue(call, result -> {
            // This is a stale callback from a cancelled load. It is dropped without touching call,
            // loading, error or products.
            if (requestGeneration != generation) return;
            call = null;
            loading = false;
            if (!result.isSuccess()) {
                error = result.errorMessage();
                notifyChanged();
                return;
            }
            GetLottoDataResponse response = ((ApiResult.Success<GetLottoDataResponse>) result).getData();
            // On success the product list is replaced wholesale. On failure the previous products
            // are kept.
            products.clear();
            products.addAll(response.getData());
            error = null;
            notifyChanged();
        });
    }

    /** Cancels an in-flight load and invalidates its generation. */
    public void cancel() {
        generation++;
        if (call != null) call.cancel();
        call = null;
        loading = false;
    }

    private void notifyChanged() {
        if (listener != null) listener.onLottoStateChanged(getState());
    }
}
