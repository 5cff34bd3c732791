/*
 * Shows the user's last ticket by chaining two requests. The first, getUsers, is tracked in
 * userCall and reads the user id from the response. The second, getPrintableLastOrder, uses that
 * id with the token, language and terminal code and goes through ApiExecutor to showTicket. That
 * result is turned into a JSON tree to pull out the order number, barcode and amount. setLoading
 * disables the button and shows loading text; showTicket or showError ends the loading state.
 */
package com.torlevia.brandpos.actions.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.response.PrintableResponse;
import com.torlevia.brandpos.network.service.AuthApiService;
import com.torlevia.brandpos.network.service.BettingApiService;
import com.torlevia.brandpos.printing.domain.JsonValue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Looks up and displays the current user's last ticket. */
public final class LastTicketFragment extends Fragment {
    private final AuthApiService authApi = ApiClient.create(AuthApiService.class);
    private final BettingApiService bettingApi = ApiClient.create(BettingApiService.class);
    private TextView status;
    private TextView info;
    private Button load;
    /**
     * Covers only the first request. The callbacks use it as an identity check, and it is
     * cancelled on reload and when the view is destroyed.
     */
    private Call<JsonObject> userCall;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_action_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        status = view.findViewById(R.id.textActionStatus);
        info = view.findViewById(R.id.textActionInfo);
        load = view.findViewById(R.id.buttonActionPrimary);

        view.findViewById(R.id.inputActionOne).setVisibility(View.GONE);
        view.findViewById(R.id.inputActionTwo).setVisibility(View.GONE);
        view.findViewById(R.id.buttonActionSecondary).setVisibility(View.GONE);

        load.setText(R.string.last_ticket_load);
        load.setOnClickListener(button -> loadUser());
        status.setText(R.string.last_ticket_hint);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts the lookup again, so the shown ticket is refreshed whenever the
        // screen returns.
        loadUser();
    }

    @Override
    public void onDestroyView() {
        // Nulling the field after cancelling makes the cancelled call's callback fail its identity
        // check.
        if (userCall != null) {
            userCall.cancel();
        }
        userCall = null;
        super.onDestroyView();
    }

    private void loadUser() {
        // Only the users request is cancelled here; a last-order request that is already sent
        // still answers through showTicket.
        if (userCall != null) {
            userCall.cancel();
        }
        setLoading(true);
        SessionManager session = SessionManager.getInstance();
        userCall = authApi.getUsers(session.getUserToken(), "");
        userCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> request,
                                   @NonNull Response<JsonObject> response) {
                if (!isAdded() || request != userCall) {
                    return;
                }
                // The loading state stays on from here until showTicket or showError ends it.
                userCall = null;
                if (!response.isSuccessful() || response.body() == null) {
                    showError("HTTP " + response.code());
                    return;
                }
                // The user id is searched under "userId" first, then "id".
                String userId = JsonValue.firstDeep(response.body(), "userId", "id");
                // Without a user id the last-order request cannot be built, so the chain stops
                // with an error.
                if (userId.isEmpty()) {
                    showError(getString(R.string.last_ticket_user_missing));
                    return;
                }
                loadLastTicket(userId);
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> request, @NonNull Throwable error) {
                if (!isAdded() || request != userCall) {
                    return;
                }
                userCall = null;
                showError(error.getMessage() != null ? error.getMessage() : "Network error");
            }
        });
    }

    private void loadLastTicket(String userId) {
        SessionManager session = SessionManager.getInstance();
        ApiExecutor.enqueue(
                bettingApi.getPrintableLastOrder(
                        session.getUserToken(),
                        userId,
                        Locale.getDefault().getLanguage(),
                        session.getTerminalSecurityCode()),
                this::showTicket);
    }

    /**
     * Its only guard is isAdded; this request is not tracked or cancelled like the users request.
     */
    private void showTicket(ApiResult<PrintableResponse> result) {
        if (!isAdded()) {
            return;
        }
        setLoading(false);
        if (!result.isSuccess()) {
            showError(result.errorMessage());
            return;
        }
        // Gson converts the typed response to a tree, so the same key search used elsewhere works
        // on it.
        JsonElement json = new Gson().toJsonTree(((ApiResult.Success<PrintableResponse>) result).getData());
        // Each field tries several key names in order, e.g. "orderNumber" before "number", "id"
        // and "orderId".
        String id = JsonValue.firstDeep(json, "orderNumber", "number", "id", "orderId");
        String barcode = JsonValue.firstDeep(json, "barcode", "barcode2");
        String amount = JsonValue.firstDeep(json, "amount", "stake", "totalStake", "value");
        info.setText(getString(R.string.ticket_lookup_result,
                display(id), display(barcode), display(amount)));
        info.setVisibility(View.VISIBLE);
        status.setText("");
    }

    /**
     * Hides the info view as well, so an earlier ticket is not left on screen next to the error.
     */
    private void showError(String message) {
        setLoading(false);
        status.setText(getString(R.string.report_error, message));
        info.setVisibility(View.GONE);
    }

    /**
     * The null checks let this run even when the views are not bound.
     */
    private void setLoading(boolean loading) {
        if (load != null) {
            load.setEnabled(!loading);
        }
        // This only sets the loading text; the callers replace it when the request ends.
        if (loading && status != null) {
            status.setText(R.string.report_loading);
        }
    }

    private static String display(@Nullable String value) {
        return value == null || value.isEmpty() ? "—" : value;
    }
}
