/*
 * Shows the voucher amounts offered by the payment service in a list, lets the user tap one,
 * creates a voucher for it and hands the printable result to PrintFlow. The amounts list and the
 * adapter rows are filled in the same loop, so a list position indexes both, and selected holds
 * the last tapped position. busy keeps a second create request from being sent while one is
 * pending.
 */
package com.torlevia.brandpos.actions.ui;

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
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.model.request.CreateVoucherRequest;
import com.torlevia.brandpos.network.model.response.DataResponse;
import com.torlevia.brandpos.network.model.response.PrintableResponse;
import com.torlevia.brandpos.network.service.PaymentApiService;
import com.torlevia.brandpos.printing.domain.ReceiptType;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.torlevia.brandpos.reports.ui.ReportRow;
import com.torlevia.brandpos.reports.ui.ReportRowAdapter;
import com.torlevia.brandpos.util.Jsons;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Lists configured voucher amounts and creates a selected voucher. */
public class VoucherFragment extends Fragment {

    private final PaymentApiService api = ApiClient.create(PaymentApiService.class);
    /**
     * Holds the raw JSON item for each list row, in row order; createVoucher reads currencyId and
     * value from the entry at selected.
     */
    private final List<JsonObject> amounts = new ArrayList<>();

    private TextView status;
    private ReportRowAdapter adapter;
    /**
     * -1 means nothing has been tapped yet; the list click sets it, and it is checked against the
     * size of amounts before use.
     */
    private int selected = -1;
    private boolean busy;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_action_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        status = root.findViewById(R.id.textActionStatus);
        root.findViewById(R.id.inputActionOne).setVisibility(View.GONE);
        root.findViewById(R.id.inputActionTwo).setVisibility(View.GONE);
        Button create = root.findViewById(R.id.buttonActionPrimary);
        create.setText(R.string.voucher_create);
        ListView list = root.findViewById(R.id.listActionItems);
        list.setVisibility(View.VISIBLE);
        adapter = new ReportRowAdapter(requireContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> selected = position);
        create.setOnClickListener(v -> createVoucher());
        status.setText(R.string.voucher_hint);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAmounts();
    }

    private void loadAmounts() {
        ApiExecutor.enqueue(api.getVoucherAmounts(), result -> {
            if (!isAdded()) return;
            if (!result.isSuccess()) {
                status.setText(getString(R.string.report_error, result.errorMessage()));
                return;
            }
            // The success payload is a DataResponse whose data holds the array of amount objects.
            JsonArray array = Jsons.array(((DataResponse) ((ApiResult.Success<?>) result).getData()).getData());
            // Clearing before refilling keeps amounts in line with the new rows after a reload.
            amounts.clear();
            List<ReportRow> rows = new ArrayList<>();
            for (JsonElement element : array) {
                JsonObject item = Jsons.object(element);
                amounts.add(item);
                // The row shows the value as a double plus the id, so an item with value 50 and id
                // 7 reads "50.0" and "id 7".
                rows.add(new ReportRow(String.valueOf(Jsons.asDouble(item, "value")), "id " + Jsons.asInt(item, "id")));
            }
            adapter.submitList(rows);
            status.setText(rows.isEmpty() ? getString(R.string.report_empty) : getString(R.string.voucher_hint));
        });
    }

    private void createVoucher() {
        // A missing or out-of-range selection, or a pending request, shows the selection prompt
        // instead of sending anything.
        if (selected < 0 || selected >= amounts.size() || busy) {
            Toast.makeText(requireContext(), R.string.voucher_select, Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject item = amounts.get(selected);
        long currencyId = Jsons.asLong(item, "currencyId");
        double amount = Jsons.asDouble(item, "value");
        // The print readiness check runs before busy is set, so a failed check leaves the screen
        // usable.
        if (!PrintFlow.checkReady(this)) return;
        busy = true;
        ApiExecutor.enqueue(api.createVoucher(new CreateVoucherRequest(currencyId, amount)), result -> {
            // busy is cleared before the attachment check, so it resets even when the fragment has
            // been detached.
            busy = false;
            if (!isAdded()) return;
            if (!result.isSuccess()) {
                status.setText(getString(R.string.report_error, result.errorMessage()));
                return;
            }
            Toast.makeText(requireContext(), R.string.voucher_success, Toast.LENGTH_LONG).show();
            // The receipt gets the amount read before the request and an empty string as the
            // customer value.
            PrintFlow.submit(this, ActionReceiptMapper.map(ReceiptType.VOUCHER, "", amount,
                    ((ApiResult.Success<PrintableResponse>) result).getData()));
        });
    }
}
