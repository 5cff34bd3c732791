/*
 * Lets a cashier sign in on a paired terminal, and sends an unpaired terminal to activation
 * instead. On start it shows the branch and terminal names cached in SessionManager. It then asks
 * the server for the terminal status, which may refresh those names and supply a remembered
 * username that locks the username field. A login sends the credentials with the terminal security
 * code and the device language. On success it stores the token, username and password in the
 * session and opens MainActivity; on failure it shows a network or server error. Unpairing clears
 * the registration locally and restarts the task at activation.
 */
package com.torlevia.brandpos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.request.BaseRequest;
import com.torlevia.brandpos.network.model.request.LoginRequest;
import com.torlevia.brandpos.network.model.response.LoginResponse;
import com.torlevia.brandpos.network.model.response.Terminal;
import com.torlevia.brandpos.network.model.response.TerminalStatusResponse;
import com.torlevia.brandpos.network.service.AuthApiService;

import java.util.Locale;

public class LoginActivity extends AppCompatActivity {

    /**
     * One service proxy per activity instance, shared by the status call and the login call.
     */
    private final AuthApiService authApiService = ApiClient.create(AuthApiService.class);

    private EditText editUsername;
    private EditText editPassword;
    private Button buttonLogin;
    private Button buttonUnpair;
    private ProgressBar progressLogin;
    private TextView textError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A terminal védelme: bejelentkezni csak párosított (regisztrált) terminálról lehet.
        if (!SessionManager.getInstance().isTerminalRegistered()
                || SessionManager.getInstance().getTerminalSecurityCode() == null) {
            // A missing registration flag or a null security code both lead here; finish() drops
            // this screen from the back stack, and the return skips setContentView, so none of the
            // view fields are assigned on this path.
            startActivity(new Intent(this, ActivationActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        editUsername = findViewById(R.id.editUsername);
        editPassword = findViewById(R.id.editPassword);
        buttonLogin = findViewById(R.id.buttonLogin);
        buttonUnpair = findViewById(R.id.buttonUnpair);
        progressLogin = findViewById(R.id.progressLogin);
        textError = findViewById(R.id.textError);

        // Terminál azonosító a képernyő felső részén
        SessionManager session = SessionManager.getInstance();
        ((TextView) findViewById(R.id.textBranchName)).setText(session.getBranchName());
        ((TextView) findViewById(R.id.textTerminalName)).setText(session.getTerminalName());

        // Runs first with the cached username so the form is usable before the status call
        // answers; onTerminalStatusResult calls it again once the server has replied.
        applyRememberedUsername();
        refreshTerminalStatus();

        buttonLogin.setOnClickListener(v -> attemptLogin());
        // Gyorsgombok: a fókuszt a megfelelő beviteli mezőre teszik.
        findViewById(R.id.buttonUsernameShortcut).setOnClickListener(v -> editUsername.requestFocus());
        findViewById(R.id.buttonPasswordShortcut).setOnClickListener(v -> editPassword.requestFocus());
        // Only IME_ACTION_DONE is consumed by returning true; any other editor action returns
        // false and keeps its default handling.
        editPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Futó bejelentkezés alatt (letiltott gomb) a Kész sem küld újabb kérést.
                if (buttonLogin.isEnabled()) attemptLogin();
                return true;
            }
            return false;
        });

        buttonUnpair.setOnClickListener(v -> confirmUnpair());
    }

    /** Ha az utoljára bejelentkezett felhasználónév ismert (a szerver vagy a belépésünk alapján),
     * elő van töltve — és csak a jelszót kell megadni. Egyébként a felhasználónév mező kap fókuszt. */
    private void applyRememberedUsername() {
        // Null and empty are both treated as unknown through TextUtils.isEmpty.
        String remembered = SessionManager.getInstance().getCashierUsername();
        if (!TextUtils.isEmpty(remembered)) {
            editUsername.setText(remembered);
            // A remembered name cannot be changed on this screen, so only the password is typed;
            // the else branch re-enables the field because this method can run a second time after
            // the status reply.
            editUsername.setEnabled(false);
            editPassword.requestFocus();
        } else {
            editUsername.setEnabled(true);
            editUsername.requestFocus();
        }
    }

    /** A szervertől kérjük le a terminál/ág adatokat és az utoljára bejelentkezett felhasználónevet. */
    private void refreshTerminalStatus() {
        String terminalCode = SessionManager.getInstance().getTerminalSecurityCode();
        // The language is the two-letter code of the default locale, for example "hu" on a
        // Hungarian device.
        BaseRequest request = new BaseRequest(terminalCode, Locale.getDefault().getLanguage());
        ApiExecutor.enqueue(authApiService.getTerminalStatus(request), this::onTerminalStatusResult);
    }

    private void onTerminalStatusResult(ApiResult<TerminalStatusResponse> result) {
        // A failed status call is ignored, so the header keeps the cached names and the username
        // field stays as it is.
        if (!result.isSuccess()) {
            return;
        }
        TerminalStatusResponse status = ((ApiResult.Success<TerminalStatusResponse>) result).getData();
        // If the response has no terminal, neither the session nor the screen is changed.
        if (status.hasTerminal()) {
            SessionManager session = SessionManager.getInstance();
            Terminal terminal = status.getTerminal();
            // The branch name, terminal name and the branch's maxSelection go into the session
            // first, and the header is then read back from the session, so the screen shows what
            // the session now holds.
            session.setTerminalDetails(status.getBranch().getName(), terminal.getName(),
                    status.getBranch().getMaxSelection());
            ((TextView) findViewById(R.id.textBranchName)).setText(session.getBranchName());
            ((TextView) findViewById(R.id.textTerminalName)).setText(session.getTerminalName());
            String rememberedUsername = status.getRememberedUsername();
            // An empty remembered name does not clear a stored one; applyRememberedUsername still
            // runs and shows whatever the session already has.
            if (!rememberedUsername.isEmpty()) {
                SessionManager.getInstance().setCashierUsername(rememberedUsername);
            }
            applyRememberedUsername();
        }
    }

    private void attemptLogin() {
        // Only the username is trimmed, so spaces in the password are sent as typed; "  anna "
        // becomes "anna".
        String username = editUsername.getText().toString().trim();
        String password = editPassword.getText().toString();
        // Validation runs before setLoading, so missing fields show an error without a spinner and
        // without a request.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showError(getString(R.string.login_error_required_fields));
            return;
        }
        setLoading(true);

        String terminalCode = SessionManager.getInstance().getTerminalSecurityCode();
        LoginRequest request = new LoginRequest(terminalCode, Locale.getDefault().getLanguage(),
                username, password);
        // The lambda captures the values that were sent, so on success the session stores exactly
        // those credentials, even if the password field is edited while the request runs.
        ApiExecutor.enqueue(authApiService.login(request),
                result -> onLoginResult(result, username, password));
    }

    private void onLoginResult(ApiResult<LoginResponse> result, String username, String password) {
        // Loading is reset before the outcome is checked, so the buttons are enabled again after
        // an error as well.
        setLoading(false);
        if (result.isSuccess()) {
            String token = ((ApiResult.Success<LoginResponse>) result).getData().getToken();
            SessionManager session = SessionManager.getInstance();
            session.setUserToken(token);
            session.setCashierUsername(username);
            session.setCashierPassword(password);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            ApiResult.Error<LoginResponse> error = (ApiResult.Error<LoginResponse>) result;
            // A NETWORK_ERROR_CODE result only shows its message; any other code is shown in the
            // text too, for example a 401 together with the server's message.
            if (error.getCode() == ApiExecutor.NETWORK_ERROR_CODE) {
                showError(getString(R.string.login_error_network, error.getMessage()));
            } else {
                showError(getString(R.string.login_error_server, error.getCode(), error.getMessage()));
            }
        }
    }

    /**
     * Both buttons are disabled while a request runs, so neither a second login nor an unpair can
     * start; the keyboard Done handler checks buttonLogin.isEnabled() for the same reason.
     */
    private void setLoading(boolean loading) {
        buttonLogin.setEnabled(!loading);
        // Töltés közben a gomb helye marad (láthatatlan), a spinner ugyanott jelenik meg,
        // így a felület nem ugrik.
        buttonLogin.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        buttonUnpair.setEnabled(!loading);
        progressLogin.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The error is hidden only when a request starts; when it ends, it stays hidden until
        // showError sets a new message.
        if (loading) textError.setVisibility(View.GONE);
    }

    private void confirmUnpair() {
        // The cancel button has a null listener, so it only closes the dialog; only the confirm
        // button calls unpair().
        new AlertDialog.Builder(this)
                .setTitle(R.string.login_unpair_title)
                .setMessage(R.string.login_unpair_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.login_unpair_confirm, (dialog, which) -> unpair())
                .show();
    }

    /** Bontás szerver-hívás nélkül, azonnal. */
    private void unpair() {
        SessionManager.getInstance().clearTerminalRegistration();
        Intent intent = new Intent(this, ActivationActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the task, so Back cannot
        // return to the login screen of the unpaired terminal.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void showError(String message) {
        textError.setText(message);
        textError.setVisibility(View.VISIBLE);
    }
}
