/*
 * Decides at startup whether this device is an activated terminal, then sends it to login or to an
 * activation form. onCreate seeds the stored security code from the device id and calls
 * checkTerminalStatus. onStatusResult then does one of four things: it saves the terminal details
 * and opens LoginActivity, registers automatically, shows the form, or shows a retry state. A
 * successful registration, whether automatic or from the form, always ends in another status
 * check. SessionManager holds the shared state: the security code, the registered flag and the
 * terminal details.
 */
package com.torlevia.brandpos;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.torlevia.brandpos.network.core.ApiErrorCodes;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.request.BaseRequest;
import com.torlevia.brandpos.network.model.request.RegisterTerminalRequest;
import com.torlevia.brandpos.network.model.response.Terminal;
import com.torlevia.brandpos.network.model.response.TerminalStatusResponse;
import com.torlevia.brandpos.network.service.AuthApiService;

import java.util.Locale;

public class ActivationActivity extends AppCompatActivity {

    /**
     * Created once per activity; its calls go to ApiExecutor.enqueue, which hands an ApiResult to
     * the given callback.
     */
    private final AuthApiService authApiService = ApiClient.create(AuthApiService.class);

    private ProgressBar progressChecking;
    private TextView    textCheckingStatus;
    private TextView    textSubtitle;
    private EditText    editActivationCode;
    private Button      buttonActivate;
    private Button      buttonRetry;
    private ProgressBar progressActivating;
    private TextView    textError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        progressChecking    = findViewById(R.id.progressChecking);
        textCheckingStatus  = findViewById(R.id.textCheckingStatus);
        textSubtitle        = findViewById(R.id.textSubtitle);
        editActivationCode  = findViewById(R.id.editActivationCode);
        buttonActivate      = findViewById(R.id.buttonActivate);
        buttonRetry         = findViewById(R.id.buttonRetry);
        progressActivating  = findViewById(R.id.progressActivating);
        textError           = findViewById(R.id.textError);

        buttonActivate.setOnClickListener(v -> attemptActivation());
        buttonRetry.setOnClickListener(v -> checkTerminalStatus());

        // Default the terminal code to the device id when none is stored yet
        SessionManager session = SessionManager.getInstance();
        // Only null is replaced, so a stored code, such as one typed into the form, is kept.
        if (session.getTerminalSecurityCode() == null) {
            session.setTerminalSecurityCode(getTerminalDeviceId());
        }

        checkTerminalStatus();
    }

    /**
     * The platform's ANDROID_ID for this device, used as the default terminal security code.
     */
    private String getTerminalDeviceId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // ── Startup check ─────────────────────────────────────────────────────────

    private void checkTerminalStatus() {
        // Called before the request so that only the checking spinner shows while the call runs.
        showCheckingState();
        String terminalCode = SessionManager.getInstance().getTerminalSecurityCode();
        // Sends the stored code and the device language code, e.g. "en".
        BaseRequest request = new BaseRequest(terminalCode,
                Locale.getDefault().getLanguage());
        ApiExecutor.enqueue(authApiService.getTerminalStatus(request),
                this::onStatusResult);
    }

    private void onStatusResult(ApiResult<TerminalStatusResponse> result) {
        if (!result.isSuccess()) {
            ApiResult.Error<?> err = (ApiResult.Error<?>) result;
            // A transport failure leads to the retry state. Any other error code goes through
            // onStatusRejected, where only TERMINAL_NOT_FOUND opens the form.
            if (err.getCode() == ApiExecutor.NETWORK_ERROR_CODE) {
                onTerminalUnavailable(getString(R.string.activation_error_network, err.getMessage()), false);
            } else {
                onStatusRejected(err.getCode(), err.getMessage());
            }
            return;
        }

        TerminalStatusResponse status = ((ApiResult.Success<TerminalStatusResponse>) result).getData();

        if (!status.hasTerminal()) {
            // A response with no terminal and no result object counts as TERMINAL_NOT_FOUND, so
            // the user gets the form, not a retry screen. Otherwise the server's own error code
            // decides.
            int errorCode = status.getResult() != null ? status.getErrorCode() : ApiErrorCodes.TERMINAL_NOT_FOUND;
            onStatusRejected(errorCode, status.getErrorDescription());
            return;
        }

        Terminal terminal = status.getTerminal();

        if (terminal.isRegistered()) {
            SessionManager session = SessionManager.getInstance();
            // Branch name, terminal name and branch max selection are saved before navigating.
            // This path needs getBranch() to be non-null for a registered terminal.
            session.setTerminalDetails(
                    status.getBranch().getName(),
                    terminal.getName(),
                    status.getBranch().getMaxSelection()
            );
            session.setTerminalRegistered(true);
            // Pre-fill the last username used on this terminal ("" when none)
            String rememberedUsername = status.getRememberedUsername();
            if (!rememberedUsername.isEmpty()) {
                session.setCashierUsername(rememberedUsername);
            }
            goToLogin();
        } else {
            // A terminal the server knows but has not registered is registered with the stored
            // code. The form stays hidden meanwhile, so a failure ends in the retry state.
            registerTerminal(SessionManager.getInstance().getTerminalSecurityCode());
        }
    }

    private void onStatusRejected(int code, String message) {
        if (code == ApiErrorCodes.TERMINAL_NOT_FOUND) {
            onTerminalNotRegistered();
        } else {
            // A code such as 500 is formatted with its message into activation_error_server and
            // shown beside the retry button.
            onTerminalUnavailable(getString(R.string.activation_error_server, code, message), false);
        }
    }

    private void onTerminalNotRegistered() {
        SessionManager.getInstance().setTerminalRegistered(false);
        showActivationForm();
    }

    /**
     * Called when the app cannot confirm that the terminal is registered
     * (network failure or server rejection).  The error is surfaced to the user
     * either on the activation form (when it is already visible) or on a retry
     * state.
     */
    private void onTerminalUnavailable(String message, boolean isFormVisible) {
        // The registered flag is cleared on any failure, even if an earlier check had set it.
        SessionManager.getInstance().setTerminalRegistered(false);
        if (!isFormVisible) {
            showRetryState();
        }
        // showRetryState never touches textError, so the message stays visible beside the retry
        // button.
        showError(message);
    }

    // ── Activation form ───────────────────────────────────────────────────────

    private void attemptActivation() {
        // The input is trimmed, so a code made only of spaces counts as empty and is rejected
        // without a network call.
        String code = editActivationCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showError(getString(R.string.activation_error_required));
            return;
        }
        // Stored before the request so that the status re-check after a successful registration
        // sends this new code.
        SessionManager.getInstance().setTerminalSecurityCode(code);
        setActivating(true);
        registerTerminal(code);
    }

    // ── Register call ─────────────────────────────────────────────────────────

    private void registerTerminal(String terminalCode) {
        RegisterTerminalRequest request = new RegisterTerminalRequest(
                terminalCode, Locale.getDefault().getLanguage());
        ApiExecutor.enqueue(authApiService.registerTerminal(request),
                this::onRegisterResult);
    }

    private void onRegisterResult(ApiResult<ApiEnvelope> result) {
        // Runs first, so the spinner is cleared and the button re-enabled on both outcomes.
        setActivating(false);
        if (result.isSuccess()) {
            // Re-check status to get branch name / max selection after registration
            checkTerminalStatus();
        } else {
            // Tells the two callers apart. After attemptActivation the form is visible and the
            // error shows on it. On the automatic path, showCheckingState has hidden the form, so
            // the retry state is used.
            boolean activationFormShowing = editActivationCode.getVisibility() == View.VISIBLE;
            ApiResult.Error<?> err = (ApiResult.Error<?>) result;
            if (err.getCode() == ApiExecutor.NETWORK_ERROR_CODE) {
                onTerminalUnavailable(getString(R.string.activation_error_network, err.getMessage()), activationFormShowing);
            } else {
                onTerminalUnavailable(getString(R.string.activation_error_server, err.getCode(), err.getMessage()), activationFormShowing);
            }
        }
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // finish drops this activity, so Back from login does not return here.
        finish();
    }

    // ── UI state helpers ──────────────────────────────────────────────────────

    private void showCheckingState() {
        progressChecking.setVisibility(View.VISIBLE);
        textCheckingStatus.setVisibility(View.VISIBLE);
        textSubtitle.setVisibility(View.GONE);
        editActivationCode.setVisibility(View.GONE);
        buttonActivate.setVisibility(View.GONE);
        buttonRetry.setVisibility(View.GONE);
        progressActivating.setVisibility(View.GONE);
        textError.setVisibility(View.GONE);
    }

    /**
     * textError is left as it is, so an error already shown stays visible. The button is
     * re-enabled in case an earlier activation left it disabled.
     */
    private void showActivationForm() {
        progressChecking.setVisibility(View.GONE);
        textCheckingStatus.setVisibility(View.GONE);
        buttonRetry.setVisibility(View.GONE);
        textSubtitle.setVisibility(View.VISIBLE);
        editActivationCode.setVisibility(View.VISIBLE);
        buttonActivate.setVisibility(View.VISIBLE);
        buttonActivate.setEnabled(true);
    }

    private void showRetryState() {
        progressChecking.setVisibility(View.GONE);
        textCheckingStatus.setVisibility(View.GONE);
        textSubtitle.setVisibility(View.GONE);
        editActivationCode.setVisibility(View.GONE);
        buttonActivate.setVisibility(View.GONE);
        progressActivating.setVisibility(View.GONE);
        buttonRetry.setVisibility(View.VISIBLE);
    }

    /**
     * When starting, any old error is hidden. When stopping, it is left alone so the caller can
     * show a new one.
     */
    private void setActivating(boolean activating) {
        buttonActivate.setEnabled(!activating);
        progressActivating.setVisibility(activating ? View.VISIBLE : View.GONE);
        if (activating) {
            textError.setVisibility(View.GONE);
        }
    }

    private void showError(String message) {
        textError.setText(message);
        textError.setVisibility(View.VISIBLE);
    }
}
