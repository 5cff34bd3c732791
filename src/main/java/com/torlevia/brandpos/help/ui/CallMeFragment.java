/*
 * Sends a support call-back request from the shared action form, using one multi-line message
 * field and one button; the second input and the secondary button are hidden. The request carries
 * the session's terminal security code and user token, the device language, and the trimmed
 * message. A busy flag plus the disabled button allow one request at a time. busy is cleared
 * whenever a result arrives, but the button is re-enabled only if the fragment is still added.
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
import com.torlevia.brandpos.network.model.request.CallMeRequest;
import com.torlevia.brandpos.network.service.SupportApiService;

/** Sends a support call-back request with an optional message. */
public final class CallMeFragment extends Fragment {

    private final SupportApiService api = ApiClient.create(SupportApiService.class);

    private TextView status;
    private EditText message;
    private Button submit;
    /**
     * True from the moment send enqueues a request until its callback runs; any tap in between
     * returns without sending.
     */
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
        message = view.findViewById(R.id.inputActionOne);
        submit = view.findViewById(R.id.buttonActionPrimary);
        view.findViewById(R.id.inputActionTwo).setVisibility(View.GONE);
        view.findViewById(R.id.buttonActionSecondary).setVisibility(View.GONE);

        message.setHint(R.string.support_message);
        message.setMinLines(3);
        submit.setText(R.string.support_call_me);
        submit.setOnClickListener(v -> send());
        status.setText(R.string.call_me_hint);
    }

    private void send() {
        if (busy) {
            return;
        }

        SessionManager s = SessionManager.getInstance();

        // Set before the request is enqueued, so a repeat click handled before the button disables
        // is still rejected.
        busy = true;
        submit.setEnabled(false);
        ApiExecutor.enqueue(api.callMe(new CallMeRequest(
                s.getTerminalSecurityCode(),
                java.util.Locale.getDefault().getLanguage(),
                s.getUserToken(),
                message.getText().toString().trim()
        )), result -> {
            // Reset before the isAdded check, so the flag is cleared even when the result arrives
            // after the fragment left.
            busy = false;
            if (!isAdded()) {
                return;
            }

            submit.setEnabled(true);
            if (result.isSuccess()) {
                // Only the message is cleared on success; the status line keeps whatever it showed
                // before, including an earlier error.
                message.setText("");
                Toast.makeText(requireContext(),
                        R.string.support_call_me_success,
                        Toast.LENGTH_LONG).show();
            } else {
                status.setText(getString(R.string.report_error, result.errorMessage()));
            }
        });
    }
}
