/*
 * Changes the cashier PIN using three numeric password inputs for the current, new and
 * confirmation values, which are checked locally before any request goes out. The request sends
 * the session's terminal security code and cashier username, the device language, and the old and
 * new values. On success the new value is written into the session. setBusy toggles a flag and the
 * submit button together, blocking a second submit until the result arrives.
 */
package com.torlevia.brandpos.help.ui;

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
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.request.ChangePasswordRequest;
import com.torlevia.brandpos.network.service.AuthApiService;

/** Changes the current cashier PIN through the Brand POS password API. */
public final class ChangePinFragment extends Fragment {

    private final AuthApiService api = ApiClient.create(AuthApiService.class);

    private TextView status;
    private EditText currentPin;
    private EditText nextPin;
    private EditText confirmation;
    private Button submit;
    private boolean busy;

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
        currentPin = view.findViewById(R.id.inputActionOne);
        nextPin = view.findViewById(R.id.inputActionTwo);
        confirmation = view.findViewById(R.id.inputActionThree);
        submit = view.findViewById(R.id.buttonActionPrimary);
        view.findViewById(R.id.buttonActionSecondary).setVisibility(View.GONE);

        currentPin.setHint(R.string.change_pin_current);
        nextPin.setHint(R.string.change_pin_new);
        confirmation.setHint(R.string.change_pin_confirm);
        confirmation.setVisibility(View.VISIBLE);
        currentPin.setInputType(pinInputType());
        nextPin.setInputType(pinInputType());
        confirmation.setInputType(pinInputType());
        submit.setText(R.string.change_pin_submit);
        submit.setOnClickListener(v -> changePin());
        status.setText(R.string.change_pin_hint);
    }

    private void changePin() {
        if (busy) {
            return;
        }

        String oldValue = currentPin.getText().toString();
        String newValue = nextPin.getText().toString();
        // Example: current "1234" with new "987" fails on length; new "9876" with confirmation
        // "9867" fails on mismatch. Values are not trimmed before these checks.
        if (oldValue.isEmpty()
                || newValue.length() < 4
                || !newValue.equals(confirmation.getText().toString())) {
            status.setText(R.string.change_pin_invalid);
            return;
        }

        SessionManager s = SessionManager.getInstance();
        // Without a stored cashier username the request cannot name the account, so the user is
        // asked to log in again instead.
        if (s.getCashierUsername().isEmpty()) {
            status.setText(R.string.change_pin_login_again);
            return;
        }

        setBusy(true);
        ApiExecutor.enqueue(api.changePassword(new ChangePasswordRequest(
                s.getTerminalSecurityCode(),
                java.util.Locale.getDefault().getLanguage(),
                s.getCashierUsername(),
                oldValue,
                newValue
        )), result -> {
            // setBusy runs before the isAdded check, so busy is cleared even when the result
            // arrives after the fragment left.
            setBusy(false);
            if (!isAdded()) {
                return;
            }

            if (result.isSuccess()) {
                // The session gets the new value only after the server accepts it; on failure it
                // keeps the old one.
                s.setCashierPassword(newValue);
                currentPin.setText("");
                nextPin.setText("");
                confirmation.setText("");
                status.setText(R.string.change_pin_hint);
                Toast.makeText(requireContext(),
                        R.string.change_pin_success,
                        Toast.LENGTH_LONG).show();
            } else {
                status.setText(getString(R.string.report_error, result.errorMessage()));
            }
        });
    }

    /**
     * Keeps the flag and the button in step, and the null checks allow calls before the views are
     * assigned. Passing false leaves the status text as is, for the result handler to overwrite.
     */
    private void setBusy(boolean value) {
        busy = value;
        if (submit != null) {
            submit.setEnabled(!value);
        }
        if (status != null && value) {
            status.setText(R.string.report_loading);
        }
    }

    /**
     * Combines a numeric keypad with masked characters; all three inputs use it.
     */
    private static int pinInputType() {
        return android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }
}
