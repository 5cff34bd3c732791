/*
 * Handles prepaid cards in the shared action form: one input for phone or code, one for the
 * amount, and a third for the PIN. Deposit parses a whole amount, sends
 * registerOrDepositPrepaidUser with the session values and BuildConfig.BRAND_ID, and prints a
 * PREPAID receipt labelled with the phone. Withdraw parses a decimal amount and looks up the card
 * by code and PIN. After a successful lookup it shows the card's balance, sends prepaidWithdraw,
 * and prints a PREPAID receipt labelled with the code. Both check the printer through
 * PrintFlow.checkReady before sending, and a shared busy flag keeps the operations from
 * overlapping.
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

import com.torlevia.brandpos.BuildConfig;
import com.torlevia.brandpos.R;
import com.torlevia.brandpos.actions.printing.ActionReceiptMapper;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.request.GetPrepaidUserRequest;
import com.torlevia.brandpos.network.model.request.PrepaidWithdrawRequest;
import com.torlevia.brandpos.network.model.request.RegisterOrDepositPrepaidUserRequest;
import com.torlevia.brandpos.network.model.response.DataResponse;
import com.torlevia.brandpos.network.model.response.PrintableResponse;
import com.torlevia.brandpos.network.model.response.RegisterOrDepositPrepaidUserResponse;
import com.torlevia.brandpos.network.service.AuthApiService;
import com.torlevia.brandpos.network.service.PrepaidApiService;
import com.torlevia.brandpos.printing.domain.ReceiptType;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.torlevia.brandpos.util.Jsons;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Prepaid card operations:
 * <ul>
 *   <li><b>Deposit</b> — registers or tops up a prepaid user;</li>
 *   <li><b>Withdraw</b> — looks up the card and shows its balance, then
 *       withdraws the amount and prints a receipt.</li>
 * </ul>
 */
public class PrepaidFragment extends Fragment {
    private final AuthApiService authApi = ApiClient.create(AuthApiService.class);
    private final PrepaidApiService prepaidApi = ApiClient.create(PrepaidApiService.class);

    private EditText phoneOrCode;
    private EditText amount;
    private EditText pin;
    private TextView status;
    private TextView info;

    /**
     * True while a deposit, or any stage of a withdrawal, is running.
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
        phoneOrCode = v.findViewById(R.id.inputActionOne);
        amount = v.findViewById(R.id.inputActionTwo);
        pin = v.findViewById(R.id.inputActionThree);
        // This form needs the third input for the PIN, so it is made visible here.
        pin.setVisibility(View.VISIBLE);

        phoneOrCode.setHint(R.string.prepaid_phone_or_code);
        amount.setHint(R.string.action_amount);
        pin.setHint(R.string.prepaid_pin);

        Button deposit = v.findViewById(R.id.buttonActionPrimary);
        Button withdraw = v.findViewById(R.id.buttonActionSecondary);
        deposit.setText(R.string.prepaid_deposit);
        withdraw.setText(R.string.prepaid_withdraw);
        withdraw.setVisibility(View.VISIBLE);

        deposit.setOnClickListener(x -> deposit());
        withdraw.setOnClickListener(x -> withdraw());
        status.setText(R.string.prepaid_hint);
    }

    private void deposit() {
        String phone = phoneOrCode.getText().toString().trim();
        int value;
        try {
            // Deposits take whole numbers only: "10.5" fails here with the invalid-amount toast,
            // though a withdrawal accepts it.
            value = Integer.parseInt(amount.getText().toString().trim());
        } catch (NumberFormatException e) {
            toast(R.string.action_invalid_amount);
            return;
        }
        // These checks run after parsing, so "0" or "-3" shows the incomplete-form toast rather
        // than the invalid-amount one.
        if (phone.isEmpty() || value <= 0 || busy) {
            toast(R.string.expense_incomplete);
            return;
        }
        if (!PrintFlow.checkReady(this)) {
            return;
        }
        SessionManager session = SessionManager.getInstance();
        busy = true;
        // Arguments: terminal security code, device language, user token, amount, cashier
        // password, the phone or code as typed, and the build's brand id.
        ApiExecutor.enqueue(authApi.registerOrDepositPrepaidUser(new RegisterOrDepositPrepaidUserRequest(
                session.getTerminalSecurityCode(), Locale.getDefault().getLanguage(),
                session.getUserToken(), value, session.getCashierPassword(), phone, BuildConfig.BRAND_ID)), result -> {
            busy = false;
            if (!isAdded()) {
                return;
            }
            if (!result.isSuccess()) {
                status.setText(getString(R.string.report_error, result.errorMessage()));
                return;
            }
            Toast.makeText(requireContext(), R.string.prepaid_deposit_success,
                    Toast.LENGTH_LONG).show();
            // The receipt is labelled with the phone or code captured at tap time.
            PrintFlow.submit(this,
                    ActionReceiptMapper.map(ReceiptType.PREPAID, phone, value,
                            ((ApiResult.Success<RegisterOrDepositPrepaidUserResponse>) result).getData()));
        });
    }

    private void withdraw() {
        String code = phoneOrCode.getText().toString().trim();
        String pinValue = pin.getText().toString().trim();
        double value;
        try {
            // Decimals are accepted, so "12.5" passes and is sent as is.
            value = Double.parseDouble(amount.getText().toString().trim());
        } catch (NumberFormatException e) {
            toast(R.string.action_invalid_amount);
            return;
        }
        // A missing code or PIN, a non-positive amount or a running request stops here with one
        // toast.
        if (code.isEmpty() || pinValue.isEmpty() || value <= 0 || busy) {
            toast(R.string.expense_incomplete);
            return;
        }
        if (!PrintFlow.checkReady(this)) {
            return;
        }
        // Stays true across both requests. It is cleared on lookup failure, on a lookup answer
        // after detach, or when the withdrawal answers.
        busy = true;
        // Look up the card and show its balance, then withdraw.
        ApiExecutor.enqueue(prepaidApi.getPrepaidUser(new GetPrepaidUserRequest(code, pinValue)), lookup -> {
            // After detach nothing is withdrawn, since no receipt could be printed for it.
            if (!isAdded()) {
                busy = false;
                return;
            }
            if (!lookup.isSuccess()) {
                busy = false;
                status.setText(getString(R.string.report_error, lookup.errorMessage()));
                return;
            }
            // When Jsons.array gives a non-empty array, its first element is the card; otherwise
            // the data element itself is used.
            DataResponse lookupData = ((ApiResult.Success<DataResponse>) lookup).getData();
            JsonObject cardUser = Jsons.object(
                    Jsons.array(lookupData.getData()).size() > 0
                            ? Jsons.array(lookupData.getData()).get(0)
                            : lookupData.getData());
            // The balance is read from "balanceAmount" and put into the card-found text.
            double balance = Jsons.asDouble(cardUser, "balanceAmount");
            info.setVisibility(View.VISIBLE);
            info.setText(getString(R.string.prepaid_card_found, balance));

            // The balance is only displayed; the withdrawal follows at once with the entered
            // amount, code and PIN.
            ApiExecutor.enqueue(prepaidApi.prepaidWithdraw(new PrepaidWithdrawRequest(value, code, pinValue)),
                    withdrawResult -> {
                // This is where the flag set before the lookup is finally cleared on the success
                // path.
                busy = false;
                if (!isAdded()) {
                    return;
                }
                if (!withdrawResult.isSuccess()) {
                    status.setText(getString(R.string.report_error, withdrawResult.errorMessage()));
                    return;
                }
                Toast.makeText(requireContext(), R.string.prepaid_withdraw_success,
                        Toast.LENGTH_LONG).show();
                // The receipt carries the code and the decimal amount captured when the button was
                // tapped.
                PrintFlow.submit(this,
                        ActionReceiptMapper.map(ReceiptType.PREPAID, code, value,
                                ((ApiResult.Success<PrintableResponse>) withdrawResult).getData()));
            });
        });
    }

    private void toast(int res) {
        Toast.makeText(requireContext(), res, Toast.LENGTH_SHORT).show();
    }
}
