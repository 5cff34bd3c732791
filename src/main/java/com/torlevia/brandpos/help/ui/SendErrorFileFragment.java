/*
 * Shows a one-field form where the user can add a comment, then sends that comment as a diagnostic
 * log together with the app version, Android release, device maker and model, environment name and
 * terminal name. It reuses the shared action-form layout and hides the second input and the
 * secondary button. The busy flag and the disabled button block a second request while one is
 * pending. The result callback either writes the error into the status text or clears the comment
 * and shows a toast.
 */
package com.torlevia.brandpos.help.ui;

import android.os.Build;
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

import com.torlevia.brandpos.BuildConfig;
import com.torlevia.brandpos.R;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.request.SendLogRequest;
import com.torlevia.brandpos.network.service.SupportApiService;

import java.util.Locale;

public final class SendErrorFileFragment extends Fragment {
    /**
     * Built once per fragment instance, so every send from this screen uses the same service
     * proxy.
     */
    private final SupportApiService api = ApiClient.create(SupportApiService.class);
    private EditText comment;
    private TextView status;
    private Button send;
    /**
     * Set just before the request is enqueued and cleared first thing in the callback, even if the
     * fragment has been detached, so this instance can send again later.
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
        comment = view.findViewById(R.id.inputActionOne);
        send = view.findViewById(R.id.buttonActionPrimary);
        view.findViewById(R.id.inputActionTwo).setVisibility(View.GONE);
        view.findViewById(R.id.buttonActionSecondary).setVisibility(View.GONE);
        comment.setHint(R.string.send_error_comment);
        comment.setMinLines(3);
        send.setText(R.string.support_send_log);
        send.setOnClickListener(v -> sendDiagnostics());
        status.setText(R.string.send_error_hint);
    }

    private void sendDiagnostics() {
        // Taps during a pending request are dropped here as well as by disabling the button.
        if (busy) return;
        SessionManager session = SessionManager.getInstance();
        // The comment is trimmed and the device lines are always appended, so an empty comment
        // still sends text: "  printer jams " becomes "printer jams\nApp …\nAndroid …" and so on.
        String diagnostic = comment.getText().toString().trim()
            + "\nApp " + BuildConfig.VERSION_NAME
            + "\nAndroid " + Build.VERSION.RELEASE
            + "\nDevice " + Build.MANUFACTURER + " " + Build.MODEL
            + "\nEnvironment " + BuildConfig.ENVIRONMENT_NAME
            + "\nTerminal " + session.getTerminalName();
        busy = true;
        send.setEnabled(false);
        ApiExecutor.enqueue(api.sendLog(new SendLogRequest(
            Locale.getDefault().getLanguage(),
            session.getUserToken(),
            session.getTerminalSecurityCode(),
            diagnostic
        )), result -> {
            busy = false;
            // Touching views or calling requireContext on a detached fragment would fail, so the
            // rest runs only while it is added.
            if (!isAdded()) return;
            send.setEnabled(true);
            if (!result.isSuccess()) {
                status.setText(getString(R.string.report_error, result.errorMessage()));
                return;
            }
            // The comment is cleared only on success, so after a failure the user's text stays in
            // place for a retry.
            comment.setText("");
            Toast.makeText(requireContext(), R.string.support_log_success, Toast.LENGTH_LONG).show();
        });
    }
}
