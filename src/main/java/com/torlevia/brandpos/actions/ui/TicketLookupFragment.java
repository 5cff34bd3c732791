/*
 * Looks up one printed order, either by ticket barcode or by booking code, and shows its order
 * number, barcode and amount. The mode is read once from the fragment arguments, and onViewCreated
 * uses it to relabel the shared action form. The load button calls lookup, which checks the input,
 * shows the loading state and enqueues the matching BettingApiService call. showResult then either
 * shows the error or picks the three fields out of the response by trying several candidate key
 * names.
 */
package com.torlevia.brandpos.actions.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.torlevia.brandpos.network.service.BettingApiService;
import com.torlevia.brandpos.printing.domain.JsonValue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Locale;

/** Ticket printable-ticket and barcode/booking lookup screens. */
public final class TicketLookupFragment extends Fragment {

    /**
     * TICKET asks for the printable order by barcode, with the user token and language; BOOKING
     * asks by booking code with only the terminal security code.
     */
    public enum Mode { TICKET, BOOKING }

    private static final String ARG_MODE = "mode";

    private final BettingApiService api = ApiClient.create(BettingApiService.class);
    private Mode mode;

    private TextView status;
    private TextView info;
    private EditText code;
    private Button load;

    /**
     * The mode is stored as its enum name in the argument bundle, so the fragment can be rebuilt
     * from its arguments alone; onViewCreated parses it back.
     */
    public static TicketLookupFragment newInstance(Mode mode) {
        TicketLookupFragment f = new TicketLookupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, mode.name());
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_action_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        // Falls back to TICKET when no mode was stored; a stored name that matches no constant
        // makes valueOf throw.
        mode = Mode.valueOf(requireArguments().getString(ARG_MODE, Mode.TICKET.name()));
        status = root.findViewById(R.id.textActionStatus);
        info = root.findViewById(R.id.textActionInfo);
        code = root.findViewById(R.id.inputActionOne);
        load = root.findViewById(R.id.buttonActionPrimary);
        // The layout is shared with other action screens, so the unused second input and the
        // secondary button are hidden.
        root.findViewById(R.id.inputActionTwo).setVisibility(View.GONE);
        root.findViewById(R.id.buttonActionSecondary).setVisibility(View.GONE);

        code.setHint(mode == Mode.BOOKING ? R.string.booking_code_hint : R.string.ticket_barcode_hint);
        load.setText(mode == Mode.BOOKING ? R.string.booking_load : R.string.ticket_load);
        status.setText(mode == Mode.BOOKING ? R.string.booking_lookup_hint : R.string.ticket_lookup_hint);
        load.setOnClickListener(v -> lookup());
    }

    private void lookup() {
        String value = code.getText().toString().trim();
        // The input is trimmed first, so a code made only of spaces counts as empty and no request
        // is sent.
        if (value.isEmpty()) {
            status.setText(R.string.lookup_code_required);
            return;
        }
        setLoading(true);
        SessionManager session = SessionManager.getInstance();
        if (mode == Mode.BOOKING) {
            ApiExecutor.enqueue(api.getOrderByBookingCode(value,
                    session.getTerminalSecurityCode()), this::showResult);
        } else {
            // The language is the language code of the device locale, for example "en" for an
            // English locale.
            ApiExecutor.enqueue(api.getPrintableOrder(session.getUserToken(), value,
                    Locale.getDefault().getLanguage(), session.getTerminalSecurityCode()), this::showResult);
        }
    }

    private void showResult(ApiResult<PrintableResponse> result) {
        // The response can arrive after the fragment has left its host; getString and the views
        // need it attached, so the result is dropped then.
        if (!isAdded()) return;
        setLoading(false);
        if (!result.isSuccess()) {
            status.setText(getString(R.string.report_error, result.errorMessage()));
            info.setVisibility(View.GONE);
            return;
        }
        PrintableResponse response = ((ApiResult.Success<PrintableResponse>) result).getData();
        // Turning the response into a JSON tree lets each field be found under whichever name the
        // server used; JsonValue.firstDeep gets the keys in the order listed, with orderNumber
        // listed before id.
        JsonElement root = new Gson().toJsonTree(response);
        String orderNumber = JsonValue.firstDeep(root, "orderNumber", "number", "id", "orderId");
        String barcode = JsonValue.firstDeep(root, "barcode", "barcode2", "bookingCode");
        String amount = JsonValue.firstDeep(root, "amount", "stake", "totalStake", "value");
        info.setText(getString(R.string.ticket_lookup_result,
                display(orderNumber), display(barcode), display(amount)));
        info.setVisibility(View.VISIBLE);
        status.setText("");
    }

    private void setLoading(boolean loading) {
        load.setEnabled(!loading);
        // Only the loading text is set here; when loading ends, showResult writes its own status.
        if (loading) status.setText(R.string.report_loading);
    }

    /**
     * A missing or empty value shows as a dash, so the result template always gets three strings.
     */
    private static String display(String value) {
        return value == null || value.isEmpty() ? "—" : value;
    }
}
