/*
 * Shows the signed-in user's commission and balance in the shared action form, hiding the two
 * inputs and the second button it does not use. Each resume and each tap of the primary button
 * calls load, which cancels any call still running, sends a users request with the session token
 * and an empty second argument, and keeps the new call in a field. The callbacks compare their
 * request with that field, so only the latest request updates the views. onDestroyView cancels and
 * clears the call, so an answer that arrives later is dropped.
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
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.service.AuthApiService;
import com.torlevia.brandpos.printing.domain.JsonValue;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Displays the commission and balance returned by the auth users endpoint. */
public final class CommissionFragment extends Fragment {
    private final AuthApiService api = ApiClient.create(AuthApiService.class);
    private TextView status;
    private TextView info;
    private Button refresh;
    /**
     * The one users request in flight, or null when none. The callbacks use it as an identity
     * check, so it must always point at the most recent request.
     */
    private Call<JsonObject> call;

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
        refresh = view.findViewById(R.id.buttonActionPrimary);

        // This screen has no input, so the form's inputs and second button are removed from the
        // layout.
        view.findViewById(R.id.inputActionOne).setVisibility(View.GONE);
        view.findViewById(R.id.inputActionTwo).setVisibility(View.GONE);
        view.findViewById(R.id.buttonActionSecondary).setVisibility(View.GONE);

        refresh.setText(R.string.commission_refresh);
        refresh.setOnClickListener(button -> load());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume refreshes the figures each time the screen comes back; load
        // cancels the earlier call if one is still running.
        load();
    }

    @Override
    public void onDestroyView() {
        // Cancelling and then nulling the field makes the cancelled call's callback fail the
        // identity check and return without touching views that no longer exist.
        if (call != null) {
            call.cancel();
        }
        call = null;
        super.onDestroyView();
    }

    private void load() {
        // The cancelled call's callback then finds the field pointing at the new request, so it
        // returns without changing the views.
        if (call != null) {
            call.cancel();
        }
        status.setText(R.string.report_loading);
        // The button stays disabled until the current request answers; only the callback that
        // passes the identity check enables it again.
        refresh.setEnabled(false);
        call = api.getUsers(SessionManager.getInstance().getUserToken(), "");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> request,
                                   @NonNull Response<JsonObject> response) {
                // The fragment may be detached, or this answer may belong to a request that a
                // newer load has replaced.
                if (!isAdded() || call != request) {
                    return;
                }
                call = null;
                refresh.setEnabled(true);
                if (!response.isSuccessful() || response.body() == null) {
                    status.setText(getString(R.string.report_error, "HTTP " + response.code()));
                    return;
                }
                JsonObject body = response.body();
                // Each figure is read through JsonValue.firstDeep using several possible key
                // names, tried in the order given.
                String commission = JsonValue.firstDeep(body, "commission", "commissionAmount",
                        "currentCommission");
                String balance = JsonValue.firstDeep(body, "balance", "balanceAmount",
                        "availableBalance");
                info.setText(getString(R.string.commission_result, display(commission), display(balance)));
                info.setVisibility(View.VISIBLE);
                // Clearing the status removes the loading text now that the result is shown in the
                // info view.
                status.setText("");
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> request, @NonNull Throwable error) {
                if (!isAdded() || call != request) {
                    return;
                }
                call = null;
                refresh.setEnabled(true);
                // A failure with no message still shows text, as "Network error".
                status.setText(getString(R.string.report_error,
                        error.getMessage() != null ? error.getMessage() : "Network error"));
            }
        });
    }

    /**
     * Turns a missing or empty value into a dash, so "12.50" is shown as it is while null or ""
     * becomes "—".
     */
    private static String display(@Nullable String value) {
        return value == null || value.isEmpty() ? "—" : value;
    }
}
