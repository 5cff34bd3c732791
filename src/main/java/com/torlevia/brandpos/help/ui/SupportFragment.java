/*
 * Builds a support screen with a message field and two actions: asking for a callback and sending
 * the message as a log. Both actions share one busy flag, so a pending request of either kind
 * blocks both buttons, although the buttons stay enabled. Each request takes the trimmed message
 * and the session's token, security code and device language, then hands its result to finish.
 * finish reports an error in the status line, or on success shows a toast and resets the form.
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
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.request.CallMeRequest;
import com.torlevia.brandpos.network.model.request.SendLogRequest;
import com.torlevia.brandpos.network.service.SupportApiService;

import java.util.Locale;

/**
 * Uses the same action-form layout as the error-report screen, with the second input hidden and
 * both buttons in use.
 */
public class SupportFragment extends Fragment {
    private final SupportApiService api = ApiClient.create(SupportApiService.class);
    private EditText message;
    private TextView status;
    /**
     * Shared by callMe and sendLog: while a callback request is pending, a send-log tap is ignored
     * too, and the reverse.
     */
    private boolean busy;

    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_action_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        status = view.findViewById(R.id.textActionStatus);
        message = view.findViewById(R.id.inputActionOne);
        view.findViewById(R.id.inputActionTwo).setVisibility(View.GONE);
        message.setHint(R.string.support_message);
        message.setMinLines(3);
        Button callMe = view.findViewById(R.id.buttonActionPrimary);
        Button sendLog = view.findViewById(R.id.buttonActionSecondary);
        callMe.setText(R.string.support_call_me);
        sendLog.setText(R.string.support_send_log);
        // Made visible explicitly because this screen needs both buttons.
        sendLog.setVisibility(View.VISIBLE);
        callMe.setOnClickListener(v -> callMe());
        sendLog.setOnClickListener(v -> sendLog());
        status.setText(R.string.support_hint);
    }

    /**
     * Sends the trimmed message as typed. No emptiness check is made, so an empty message is sent
     * as an empty string.
     */
    private void callMe() {
        if (busy) return;
        SessionManager session = SessionManager.getInstance();
        busy = true;
        ApiExecutor.enqueue(api.callMe(new CallMeRequest(
            session.getTerminalSecurityCode(),
            Locale.getDefault().getLanguage(),
            session.getUserToken(),
            message.getText().toString().trim()
        )), result -> {
            // Cleared before finish runs, so the flag is reset even when finish returns early on a
            // detached fragment.
            busy = false;
            // The fragment can be detached while the request is in flight; finish guards before touching views.
            finish(result, R.string.support_call_me_success);
        });
    }

    /**
     * Sends only the trimmed message, without the device and version lines that the error-report
     * screen adds.
     */
    private void sendLog() {
        if (busy) return;
        SessionManager session = SessionManager.getInstance();
        busy = true;
        ApiExecutor.enqueue(api.sendLog(new SendLogRequest(
            Locale.getDefault().getLanguage(),
            session.getUserToken(),
            session.getTerminalSecurityCode(),
            message.getText().toString().trim()
        )), result -> {
            busy = false;
            // The fragment can be detached while the request is in flight; finish guards before touching views.
            finish(result, R.string.support_log_success);
        });
    }

    /**
     * successRes picks the toast text. For example, a successful callback request shows
     * support_call_me_success, clears the message and restores the hint. A failure leaves the
     * message in place and replaces the status with the formatted error until the next success.
     */
    private void finish(ApiResult<?> result, int successRes) {
        if (!isAdded()) return;
        if (!result.isSuccess()) {
            status.setText(getString(R.string.report_error, result.errorMessage()));
            return;
        }
        Toast.makeText(requireContext(), successRes, Toast.LENGTH_LONG).show();
        message.setText("");
        status.setText(R.string.support_hint);
    }
}
