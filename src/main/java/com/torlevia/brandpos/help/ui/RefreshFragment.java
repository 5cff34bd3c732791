/*
 * Fetches the settings payload on button press and writes any print templates it contains as
 * per-receipt-type overrides through PrintFlow. It then tells the host activity, through Listener,
 * that the refresh finished. onAttach requires the host to implement Listener, and onDetach clears
 * the reference. Disabling the button is the only guard against overlapping requests.
 */
package com.torlevia.brandpos.help.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.model.request.EmptyRequest;
import com.torlevia.brandpos.network.model.response.DataResponse;
import com.torlevia.brandpos.network.service.SettingsApiService;
import com.torlevia.brandpos.printing.domain.ReceiptType;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Fetches the current terminal settings and updates local print templates. */
public final class RefreshFragment extends Fragment {

    public interface Listener {
        void onTerminalRefreshCompleted();
    }

    private final SettingsApiService api = ApiClient.create(SettingsApiService.class);

    private TextView status;
    private Button refresh;
    private Listener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throwing here reports a host without Listener as soon as the fragment attaches, rather
        // than at the first finished refresh.
        if (!(context instanceof Listener)) {
            throw new IllegalStateException(
                    "Host activity must implement RefreshFragment.Listener"
            );
        }
        listener = (Listener) context;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_action_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        status = view.findViewById(R.id.textActionStatus);
        refresh = view.findViewById(R.id.buttonActionPrimary);
        view.findViewById(R.id.inputActionOne).setVisibility(View.GONE);
        view.findViewById(R.id.inputActionTwo).setVisibility(View.GONE);
        view.findViewById(R.id.buttonActionSecondary).setVisibility(View.GONE);
        refresh.setText(R.string.refresh_now);
        refresh.setOnClickListener(v -> refresh());
        status.setText(R.string.refresh_hint);
    }

    private void refresh() {
        refresh.setEnabled(false);
        status.setText(R.string.report_loading);
        ApiExecutor.enqueue(api.getSettings(new EmptyRequest()), result -> {
            // onDetach clears listener, so this check is what keeps the listener call below from
            // hitting null.
            if (!isAdded()) {
                return;
            }

            refresh.setEnabled(true);
            if (result.isSuccess()) {
                @SuppressWarnings("unchecked")
                ApiResult.Success<DataResponse> response =
                        (ApiResult.Success<DataResponse>) result;
                // The first getData yields the response envelope, whose own getData is the raw
                // JSON; applyPrintTemplates ignores anything that is not an object.
                applyPrintTemplates(response.getData().getData());
                status.setText(R.string.refresh_success);
                Toast.makeText(requireContext(), R.string.refresh_success,
                        Toast.LENGTH_LONG).show();
                // Called only after the overrides are written, so they are already stored when the
                // host reacts.
                listener.onTerminalRefreshCompleted();
            } else {
                status.setText(getString(R.string.report_error, result.errorMessage()));
            }
        });
    }

    /**
     * Looks up one key per receipt type and stores any usable value. Types with no matching key
     * keep their current override.
     */
    private void applyPrintTemplates(@Nullable JsonElement source) {
        if (source == null || !source.isJsonObject()) {
            return;
        }
        JsonObject settings = source.getAsJsonObject();
        for (ReceiptType type : ReceiptType.values()) {
            // Example: an asset named "sale_print_tmpl.json" gives the key "sale_print_tmpl", and
            // if that is absent, the fallback key "saleTemplate".
            String key = type.getTemplateAsset().replace(".json", "");
            JsonElement template = settings.get(key);
            if (template == null) {
                template = settings.get(key.replace("_print_tmpl", "Template"));
            }

            // A primitive is stored through getAsString, so a number also becomes text. An array
            // or object is stored as its serialized JSON, and a JSON null matches neither branch
            // and is skipped.
            if (template != null && template.isJsonPrimitive()) {
                PrintFlow.setTemplateOverride(
                        requireContext(),
                        type.name(),
                        template.getAsString()
                );
            } else if (template != null
                    && (template.isJsonArray() || template.isJsonObject())) {
                PrintFlow.setTemplateOverride(
                        requireContext(),
                        type.name(),
                        template.toString()
                );
            }
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to the activity after detaching.
        listener = null;
        super.onDetach();
    }
}
