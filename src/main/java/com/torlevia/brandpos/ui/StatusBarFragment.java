/*
 * Fills a status bar with the app version, branch, terminal and cashier from the session, then
 * keeps the cashier's figures current by polling the user-status endpoint while resumed. At most
 * one request is in flight, tracked in call; each finished request schedules the next after
 * REFRESH_INTERVAL_MS, and onPause cancels both the request and the pending refresh. The
 * last-update label is fed by DataUpdateTracker, through the listener registered in onResume and
 * after each rendered response, and switches to a stale warning after ten minutes. root is
 * non-null only between onViewCreated and onDestroyView, and the response handlers and
 * renderLastUpdate check it before touching views.
 */
package com.torlevia.brandpos.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.BuildConfig;
import com.torlevia.brandpos.R;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.DataUpdateTracker;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.network.model.response.UserStatusResponse;
import com.torlevia.brandpos.network.service.AuthApiService;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatusBarFragment extends Fragment implements DataUpdateTracker.Listener {

    /** Delay after each finished status request before the next one is started. */
    private static final long REFRESH_INTERVAL_MS = 30_000;
    private static final long STALE_UPDATE_MS = 10 * 60_000; // >10 min since the last data update = stale

    /**
     * Created with the fragment and reused for every poll.
     */
    private final AuthApiService api = ApiClient.create(AuthApiService.class);
    /**
     * Bound to the main looper so the delayed refresh runs on the UI thread, where it may touch
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks finds and drops the same runnable that postDelayed
     * queued.
     */
    private final Runnable refreshRunnable = this::loadUserStatus;
    private View root;
    /**
     * Non-null only while a request is pending; loadUserStatus uses it to prevent overlapping
     * requests and the callbacks use it to ignore responses that no longer match.
     */
    private Call<UserStatusResponse> call;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_status_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        root = view;
        SessionManager session = SessionManager.getInstance();
        text(R.id.textStatusVersion).setText(getString(R.string.status_version, BuildConfig.VERSION_NAME));
        // Placeholders until a successful status response or a tracker update replaces them.
        text(R.id.textStatusLastUpdate).setText(getString(R.string.status_last_update, "—"));
        text(R.id.textStatusBranch).setText(getString(R.string.status_branch, display(session.getBranchName())));
        text(R.id.textStatusTerminal).setText(getString(R.string.status_terminal, display(session.getTerminalName())));
        text(R.id.textStatusUser).setText(display(session.getCashierUsername()));
        text(R.id.textStatusTickets).setText("—");
        text(R.id.textStatusCredits).setText("—");
        text(R.id.textStatusBalance).setText("—");
    }

    @Override
    public void onResume() {
        super.onResume();
        DataUpdateTracker.addListener(this);
        // Shows the tracker's current value straight away instead of waiting for the next
        // onDataUpdated; loadUserStatus then starts the polling chain.
        renderLastUpdate(DataUpdateTracker.getLastUpdate());
        loadUserStatus();
    }

    @Override
    public void onPause() {
        DataUpdateTracker.removeListener(this);
        // Stops the polling chain; cancelling and nulling call makes the cancelled request's
        // callback see a different call and return early, and lets onResume start a fresh request.
        handler.removeCallbacks(refreshRunnable);
        if (call != null) {
            call.cancel();
        }
        call = null;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        root = null;
        super.onDestroyView();
    }

    private void loadUserStatus() {
        // Skips when there is no view, or when a request is already pending so two never overlap.
        if (root == null || call != null) {
            return;
        }
        SessionManager session = SessionManager.getInstance();
        call = api.getUserStatus(session.getUserToken(), "");
        call.enqueue(new Callback<UserStatusResponse>() {
            @Override
            public void onResponse(Call<UserStatusResponse> request, Response<UserStatusResponse> response) {
                // A response for a cancelled or replaced request no longer matches call and is
                // dropped without scheduling another refresh.
                if (call != request) {
                    return;
                }
                call = null;
                UserStatusResponse body = response.body();
                // Needs both an HTTP success and the body's own success flag; anything else shows
                // the error marker but keeps the values rendered last.
                if (root != null && response.isSuccessful() && body != null && body.isSuccessful()) {
                    render(body);
                    setError(false);
                } else if (root != null) {
                    setError(true);
                }
                // Rescheduled after errors too, so polling keeps retrying every 30 seconds.
                scheduleRefresh();
            }

            @Override
            public void onFailure(Call<UserStatusResponse> request, Throwable error) {
                if (call != request) {
                    return;
                }
                call = null;
                // Cancellation is not reported as an error.
                if (root != null && !request.isCanceled()) {
                    setError(true);
                }
                scheduleRefresh();
            }
        });
    }

    /**
     * Only the first user's data is shown; an empty list or missing data leaves the user and
     * credit fields unchanged, while tickets and last update are still refreshed.
     */
    private void render(UserStatusResponse response) {
        List<UserStatusResponse.User> users = response.getUsers();
        if (!users.isEmpty() && users.get(0).getData() != null) {
            UserStatusResponse.Data data = users.get(0).getData();
            String userText = display(data.getUserName());
            if (data.getId() != null && !data.getId().isEmpty()) {
                userText += " (" + data.getId() + ")";
            }
            text(R.id.textStatusUser).setText(userText);

            // US grouping with at most two decimals, e.g. 1234.5 formats as 1,234.5.
            NumberFormat amount = NumberFormat.getNumberInstance(Locale.US);
            amount.setMaximumFractionDigits(2);
            // Remember the cashier's own currency for later money displays.
            if (data.getCurrency() != null && data.getCurrency().getName() != null
                    && !data.getCurrency().getName().isEmpty()) {
                SessionManager.getInstance().setCashierCurrencyCode(data.getCurrency().getName());
            }
            // Shows ? when there is no currency object and — when its name is blank.
            String currency = data.getCurrency() != null ? display(data.getCurrency().getName()) : "?";
            double usedCredit = data.getBalance();
            double credit = data.getCreditLimit();
            // In credit mode the credits field shows balance against credit limit, e.g. balance
            // 250 and limit 1000 in USD gives 250 / 1,000 USD, and the separate balance row is
            // hidden.
            if (data.isCreditMode()) {
                text(R.id.textStatusCreditsLabel).setText(R.string.status_available_credit);
                text(R.id.textStatusCredits).setText(
                        amount.format(usedCredit) + " / " + amount.format(credit) + " " + currency);
                text(R.id.textStatusCredits).setTextColor(Color.WHITE);
                root.findViewById(R.id.layoutStatusBalance).setVisibility(View.GONE);
            } else {
                text(R.id.textStatusCreditsLabel).setText(R.string.status_credit_used);
                // Balance as a percentage of the credit limit, 0 when the limit is 0 to avoid
                // dividing by zero; e.g. 250 of 1000 gives 25.0%.
                double usedPercent = credit == 0 ? 0 : usedCredit * 100 / credit;
                text(R.id.textStatusCredits).setText(amount.format(credit) + " ("
                        + String.format(Locale.getDefault(), "%.1f", usedPercent) + "%) " + currency);
                text(R.id.textStatusBalance).setText(amount.format(usedCredit) + " (" + currency + ")");
                root.findViewById(R.id.layoutStatusBalance).setVisibility(View.VISIBLE);
                // Red when the percentage falls outside 0 to 100, e.g. a negative balance or one
                // above the limit.
                text(R.id.textStatusCredits).setTextColor(usedPercent < 0 || usedPercent > 100 ? Color.RED : Color.WHITE);
            }
        }

        UserStatusResponse.UserInfo info = response.getUserInfo();
        // Ticket count from the user info, or — when it is absent.
        text(R.id.textStatusTickets).setText(info != null ? String.valueOf(info.getOrderCount()) : "—");
        renderLastUpdate(DataUpdateTracker.getLastUpdate());
    }

    private void scheduleRefresh() {
        // Removes any queued refresh first so at most one is pending, and queues none when not
        // resumed so a late callback can't restart polling.
        handler.removeCallbacks(refreshRunnable);
        if (isResumed()) {
            handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
        }
    }

    @Override
    public void onDataUpdated(long updatedAtMillis) {
        renderLastUpdate(updatedAtMillis);
    }

    private void renderLastUpdate(long updatedAtMillis) {
        if (root == null) {
            return;
        }
        TextView label = text(R.id.textStatusLastUpdate);
        // Zero or negative means no update has been recorded yet.
        if (updatedAtMillis <= 0) {
            label.setText(getString(R.string.status_last_update, "—"));
            label.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorTextPrimary));
        } else if (System.currentTimeMillis() - updatedAtMillis > STALE_UPDATE_MS) {
            label.setText(R.string.status_last_update_stale);
            label.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorError));
        } else {
            // A fresh formatter per call; HH:mm:ss gives a 24-hour time such as 14:05:09.
            String timestamp = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(updatedAtMillis));
            label.setText(getString(R.string.status_last_update, timestamp));
            label.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorTextPrimary));
        }
    }

    private void setError(boolean error) {
        if (root != null) {
            root.findViewById(R.id.textStatusError).setVisibility(error ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Assumes root is set; callers reach it only while the view exists.
     */
    private TextView text(int id) {
        return root.findViewById(id);
    }

    /**
     * Null, empty or whitespace-only values show as —; any other value is returned untrimmed.
     */
    private static String display(String value) {
        return value == null || value.trim().isEmpty() ? "—" : value;
    }
}
