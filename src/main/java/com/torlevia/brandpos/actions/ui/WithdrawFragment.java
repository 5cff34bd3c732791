/*
 * Pays out a customer's withdrawal transfer in two steps. lookup first validates the entered
 * customer through validateWithdrawUser to get a userId. Only if that succeeds does it query
 * transfers by the entered transfer code and that id. The first transfer found sets transferId and
 * transferAmount and enables the payout button. approve then sends an update that sets that
 * transfer to APPROVED for the stored amount, and prints a withdraw receipt. busy is shared by
 * both actions, so neither can start while a request from the other is pending.
 */
package com.torlevia.brandpos.actions.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.request.GetTransfersRequest;
import com.torlevia.brandpos.network.model.request.UpdateTransferRequest;
import com.torlevia.brandpos.network.model.request.ValidateCustomerUserRequest;
import com.torlevia.brandpos.network.model.response.DataResponse;
import com.torlevia.brandpos.network.model.response.PrintableResponse;
import com.torlevia.brandpos.network.model.response.GetTransfersResponse;
import com.torlevia.brandpos.network.service.PaymentApiService;
import com.torlevia.brandpos.printing.domain.ReceiptType;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.torlevia.brandpos.util.Jsons;
import com.google.gson.JsonObject;

import java.util.Locale;

/** Looks up a withdrawal transfer and completes the payout. */
public class WithdrawFragment extends Fragment {

    private final PaymentApiService api = ApiClient.create(PaymentApiService.class);

    private EditText customer;
    private EditText code;
    private TextView status;
    private TextView info;
    private Button verify;
    private Button payout;
    /**
     * Holds the userId from validation as text; it is used for the transfer filter and on the
     * receipt.
     */
    private String customerId;
    /**
     * Holds the id of the transfer found by the last lookup; null means there is nothing to pay
     * out, and approve then returns early.
     */
    private Integer transferId;
    /**
     * Holds the requestAmount of that transfer; it is sent back unchanged as the approved amount
     * and printed on the receipt.
     */
    private double transferAmount;
    /**
     * Stays true from the validation request until the transfer query answers, and while an
     * approve request is pending.
     */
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
        info = root.findViewById(R.id.textActionInfo);
        customer = root.findViewById(R.id.inputActionOne);
        code = root.findViewById(R.id.inputActionTwo);
        verify = root.findViewById(R.id.buttonActionPrimary);
        payout = root.findViewById(R.id.buttonActionSecondary);
        customer.setHint(R.string.action_customer_id);
        code.setHint(R.string.withdraw_transfer_code);
        // The transfer code field takes plain text, whatever input type the shared layout gives
        // it.
        code.setInputType(InputType.TYPE_CLASS_TEXT);
        verify.setText(R.string.action_lookup);
        payout.setText(R.string.action_payout);
        payout.setVisibility(View.VISIBLE);
        // Payout stays disabled until a lookup finds a transfer.
        payout.setEnabled(false);
        verify.setOnClickListener(v -> lookup());
        payout.setOnClickListener(v -> approve());
        status.setText(R.string.withdraw_hint);
    }

    private void lookup() {
        String user = customer.getText().toString().trim();
        String transferCode = code.getText().toString().trim();
        // If a field is empty or a request is pending, the press does nothing and shows no
        // message.
        if (user.isEmpty() || transferCode.isEmpty() || busy) return;
        busy = true;
        // A new lookup replaces the last one, so its transfer can no longer be paid out.
        transferId = null;
        payout.setEnabled(false);
        ApiExecutor.enqueue(api.validateWithdrawUser(new ValidateCustomerUserRequest(user)), validate -> {
            // On validation failure busy is reset here, because the transfer query that would
            // reset it is never sent.
            if (!validate.isSuccess()) {
                busy = false;
                if (!isAdded()) return;
                showError(validate.errorMessage());
                return;
            }
            // userId of the first validated user, if any
            customerId = String.valueOf(Jsons.asLong(Jsons.object(Jsons.array(((DataResponse)
                    ((ApiResult.Success<?>) validate).getData()).getData()).size() > 0
                    ? Jsons.array(((DataResponse) ((ApiResult.Success<?>) validate).getData()).getData()).get(0) : null), "userId"));
            // This runs only after validation succeeded; the transfer query is nested in this
            // callback so it can use the customerId just set.
            SessionManager session = SessionManager.getInstance();
            GetTransfersRequest request = new GetTransfersRequest(session.getTerminalSecurityCode(),
                    Locale.getDefault().getLanguage(), session.getUserToken(),
                    GetTransfersRequest.TransferFilter.byTransferCode(transferCode, customerId));
            ApiExecutor.enqueue(api.getTransfers(request), transfers -> {
                // busy is cleared before the attachment check, ending the lookup even if the
                // fragment has been detached.
                busy = false;
                if (!isAdded()) return;
                if (!transfers.isSuccess()) {
                    showError(transfers.errorMessage());
                    return;
                }
                GetTransfersResponse response = ((ApiResult.Success<GetTransfersResponse>) transfers).getData();
                // An empty transfer list counts as not found and leaves payout disabled.
                if (Jsons.array(response.getTransfers()).size() == 0) {
                    showError(getString(R.string.withdraw_not_found));
                    return;
                }
                // Only the first matching transfer is used; any others are ignored.
                JsonObject transfer = Jsons.object(Jsons.array(response.getTransfers()).get(0));
                transferId = Jsons.asInt(transfer, "id");
                transferAmount = Jsons.asDouble(transfer, "requestAmount");
                info.setVisibility(View.VISIBLE);
                info.setText(getString(R.string.withdraw_found, transferId, transferAmount));
                payout.setEnabled(true);
                status.setText("");
            });
        });
    }

    private void approve() {
        if (transferId == null || busy) return;
        // The print readiness check comes before busy is set, so a failed check leaves lookup and
        // payout available.
        if (!PrintFlow.checkReady(this)) return;
        busy = true;
        SessionManager session = SessionManager.getInstance();
        // The status is the literal APPROVED, the amount is the one stored by the lookup, and the
        // last argument is null.
        UpdateTransferRequest request = new UpdateTransferRequest(session.getTerminalSecurityCode(),
                Locale.getDefault().getLanguage(), session.getUserToken(), transferId, "APPROVED",
                transferAmount, null);
        ApiExecutor.enqueue(api.updateTransfer(request), result -> {
            busy = false;
            if (!isAdded()) return;
            if (!result.isSuccess()) {
                showError(result.errorMessage());
                return;
            }
            Toast.makeText(requireContext(), R.string.withdraw_success, Toast.LENGTH_LONG).show();
            PrintFlow.submit(this, ActionReceiptMapper.map(ReceiptType.WITHDRAW, customerId,
                    transferAmount, ((ApiResult.Success<PrintableResponse>) result).getData()));
            // Disabling payout and clearing transferId after success means the same transfer can
            // only be approved again after a new lookup.
            payout.setEnabled(false);
            transferId = null;
        });
    }

    private void showError(String message) {
        // status is null until onViewCreated has run, and the message is skipped then.
        if (status != null) status.setText(getString(R.string.report_error, message));
    }
}
