/*
 * Runs a two-step customer deposit in the shared action form. Verify sends the first input's text
 * to validateWithdrawUser. A reply whose first user has a nonzero userId stores that id and
 * enables the deposit button, and every new reply clears the previous id first. Deposit parses a
 * whole, positive amount and checks the printer through PrintFlow.checkReady. It then sends
 * createDeposit with the terminal code, language, user token, cashier password and the verified
 * id, and on success submits a DEPOSIT receipt to PrintFlow. One busy flag covers both requests,
 * so a verification and a deposit never run together.
 */
package com.torlevia.brandpos.actions.ui;

import android.os.Bundle;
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
import com.torlevia.brandpos.network.model.request.CreateDepositRequest;
import com.torlevia.brandpos.network.model.request.ValidateCustomerUserRequest;
import com.torlevia.brandpos.network.model.response.DataResponse;
import com.torlevia.brandpos.network.model.response.PrintableResponse;
import com.torlevia.brandpos.network.service.PaymentApiService;
import com.torlevia.brandpos.printing.domain.ReceiptType;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.torlevia.brandpos.util.Jsons;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Customer deposit: verify the customer first, then create a deposit for
 * that customer and print a receipt.
 */
public class DepositFragment extends Fragment {
    private final PaymentApiService api = ApiClient.create(PaymentApiService.class);

    private EditText customer;
    private EditText amount;
    private Button deposit;
    private TextView status;
    private TextView info;

    /**
     * Stays null until a verification has succeeded, so the deposit is refused before one.
     */
    private Long customerId;
    /**
     * True while either request is in flight; both click handlers return early while it is set.
     * Each callback clears it first, even when the fragment is no longer added.
     */
    private boolean busy;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater i, @Nullable ViewGroup c, @Nullable Bundle b) {
        return i.inflate(R.layout.fragment_action_form, c, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle b) {
        status = v.findViewById(R.id.textActionStatus);
        info = v.findViewById(R.id.textActionInfo);
        customer = v.findViewById(R.id.inputActionOne);
        amount = v.findViewById(R.id.inputActionTwo);
        Button verify = v.findViewById(R.id.buttonActionPrimary);
        deposit = v.findViewById(R.id.buttonActionSecondary);

        customer.setHint(R.string.action_customer_id);
        amount.setHint(R.string.action_amount);
        verify.setText(R.string.action_verify);
        deposit.setText(R.string.action_deposit);
        deposit.setVisibility(View.VISIBLE);
        // Deposit starts disabled and is enabled only after a verification finds a customer.
        deposit.setEnabled(false);

        verify.setOnClickListener(x -> verifyCustomer());
        deposit.setOnClickListener(x -> placeDeposit());
        status.setText(R.string.deposit_hint);
    }

    // ---------------- validate customer ----------------

    private void verifyCustomer() {
        String search = customer.getText().toString().trim();
        // An empty search or a running request makes the tap do nothing, with no message.
        if (search.isEmpty() || busy) {
            return;
        }
        busy = true;
        ApiExecutor.enqueue(api.validateWithdrawUser(new ValidateCustomerUserRequest(search)), result -> {
            busy = false;
            if (!isAdded()) {
                return;
            }
            // Each answer replaces the earlier verification, so Deposit waits for this one.
            customerId = null;
            deposit.setEnabled(false);
            if (!result.isSuccess()) {
                showError(result.errorMessage());
                return;
            }
            // The cast depends on a successful result being an ApiResult.Success carrying
            // DataResponse.
            JsonObject user = firstUser(((ApiResult.Success<DataResponse>) result).getData());
            customerId = Jsons.asLong(user, "userId");
            // A userId of zero counts as no match, so the id goes back to null and Deposit stays
            // disabled.
            if (customerId == 0L) {
                customerId = null;
                showError(getString(R.string.action_customer_not_found));
                return;
            }
            info.setVisibility(View.VISIBLE);
            // Shows the user name and then the first and last name joined by a space.
            info.setText(getString(R.string.action_customer_found,
                    Jsons.str(user, "userName"),
                    Jsons.str(user, "firstName") + " " + Jsons.str(user, "lastName")));
            deposit.setEnabled(true);
            status.setText("");
        });
    }

    // ---------------- deposit ----------------

    private void placeDeposit() {
        // Without a verified id, or while a request runs, the tap is ignored.
        if (customerId == null || busy) {
            return;
        }
        int value;
        try {
            // Only whole numbers pass: "12.50" or "abc" throws and shows the invalid-amount toast,
            // while "0" and "-5" parse and are rejected by the next check.
            value = Integer.parseInt(amount.getText().toString().trim());
        } catch (NumberFormatException e) {
            toast(R.string.action_invalid_amount);
            return;
        }
        if (value <= 0) {
            toast(R.string.action_invalid_amount);
            return;
        }
        // If PrintFlow.checkReady returns false, no request is sent.
        if (!PrintFlow.checkReady(this)) {
            return;
        }
        // The label is the verified customer's id, as the deposit is created for that customer
        // whatever the field holds now.
        String customerLabel = String.valueOf(customerId);
        SessionManager session = SessionManager.getInstance();
        busy = true;
        // Arguments: terminal security code, device language, user token, amount, verified
        // customer id and cashier password.
        ApiExecutor.enqueue(api.createDeposit(new CreateDepositRequest(
                session.getTerminalSecurityCode(), Locale.getDefault().getLanguage(),
                session.getUserToken(), value, customerId, session.getCashierPassword())), result -> {
            // Cleared before the isAdded check, so a deposit answered after detach still releases
            // the flag.
            busy = false;
            if (!isAdded()) {
                return;
            }
            if (!result.isSuccess()) {
                showError(result.errorMessage());
                return;
            }
            Toast.makeText(requireContext(), R.string.deposit_success,
                    Toast.LENGTH_LONG).show();
            // The receipt uses the amount and label captured at tap time, not whatever the fields
            // hold when the answer arrives.
            PrintFlow.submit(this, ActionReceiptMapper.map(ReceiptType.DEPOSIT, customerLabel,
                    value, ((ApiResult.Success<PrintableResponse>) result).getData()));
            // Only the amount is cleared; the verified id stays set, so another deposit for the
            // same customer needs no new verification.
            amount.setText("");
        });
    }

    /**
     * Takes the first element of the response's data array; an empty array passes null to
     * Jsons.object.
     */
    private static JsonObject firstUser(DataResponse data) {
        JsonArray array = Jsons.array(data.getData());
        return Jsons.object(array.size() > 0 ? array.get(0) : null);
    }

    private void showError(String message) {
        status.setText(getString(R.string.report_error, message));
    }

    /**
     * Short toast for input errors, using a string resource id.
     */
    private void toast(int res) {
        Toast.makeText(requireContext(), res, Toast.LENGTH_SHORT).show();
    }
}
