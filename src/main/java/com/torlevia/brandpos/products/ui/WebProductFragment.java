/*
 * Runs a web-based lottery product inside a WebView and prints receipts for bets placed in it.
 * onViewCreated configures the WebView, registers one JavaScript bridge under two names and calls
 * loadSettings, which fetches settings, picks an http(s) launch URL by the product's keys, adds
 * session and settings query parameters and loads it with session headers. When the page calls
 * placeBet while on the launch host, loadPrintedOrder fetches the printable order by its request
 * GUID and passes a mapped receipt to PrintFlow. The page's exit call is forwarded to the host
 * activity through Listener. One status panel switches between loading and error-with-retry
 * states.
 */
package com.torlevia.brandpos.products.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.torlevia.brandpos.network.model.request.EmptyRequest;
import com.torlevia.brandpos.network.model.response.DataResponse;
import com.torlevia.brandpos.network.model.response.PrintableResponse;
import com.torlevia.brandpos.network.service.BettingApiService;
import com.torlevia.brandpos.network.service.SettingsApiService;
import com.torlevia.brandpos.printing.domain.JsonValue;
import com.torlevia.brandpos.printing.domain.ReceiptType;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class WebProductFragment extends Fragment {
    public enum Product {
        /**
         * Setting names are matched case-insensitively; within an object the first matching entry
         * in the object's own order wins, not the first name listed here.
         */
        LOTTO_5_90("launchUrl", "lotto5_90Url", "lotto_5_90_url");

        private final String[] settingKeys;

        Product(String... settingKeys) {
            this.settingKeys = settingKeys;
        }
    }

    /**
     * onAttach makes the host activity implement this.
     */
    public interface Listener {
        void onWebProductExit();
    }

    private static final String ARG_PRODUCT = "product";
    private final SettingsApiService api = ApiClient.create(SettingsApiService.class);
    private final BettingApiService bettingApi = ApiClient.create(BettingApiService.class);
    private Listener listener;
    private Product product;
    private WebView webView;
    private View statusPanel;
    private ProgressBar progress;
    private TextView status;
    private View retry;
    /**
     * GUID of the last order lookup started; a placeBet with the same GUID is ignored, and a
     * failed lookup clears it so the same GUID can be tried again.
     */
    private String lastRequestGuid;
    /**
     * Host of the loaded launch URL, set once settings arrive; bridge bet calls are only acted on
     * while the current page is on this host.
     */
    private String launchHost;

    public static WebProductFragment newInstance(Product product) {
        WebProductFragment fragment = new WebProductFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT, product.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof Listener)) throw new IllegalStateException("Host activity must implement WebProductFragment.Listener");
        listener = (Listener) context;
    }
    @Nullable
    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_product, container, false);
    }
    @Override @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A missing argument falls back to LOTTO_5_90; valueOf throws if the stored name matches
        // no constant.
        product = Product.valueOf(requireArguments().getString(ARG_PRODUCT, Product.LOTTO_5_90.name()));
        webView = view.findViewById(R.id.webProduct);
        statusPanel = view.findViewById(R.id.webProductStatusPanel);
        progress = view.findViewById(R.id.webProductProgress);
        status = view.findViewById(R.id.webProductStatus);
        retry = view.findViewById(R.id.webProductRetry);
        // JavaScript must be on for the page to reach the bridge objects.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // setMixedContentMode only exists from Lollipop; compatibility mode lets an https page
        // load some http content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Two separate bridge instances are registered so the page can call either name; both act
        // on the same fragment state.
        webView.addJavascriptInterface(new Lotto590Bridge(), "Android");
        webView.addJavascriptInterface(new Lotto590Bridge(), "AndroidBridge");
        // Returning false keeps every navigation inside this WebView; page start shows the loading
        // state and page finish hides the panel.
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) { showLoading(); }
            @Override public void onPageFinished(WebView view, String url) {
                if (statusPanel != null) statusPanel.setVisibility(View.GONE);
            }
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) { return false; }
        });
        // This first retry action reloads settings; a failed order lookup later replaces it.
        retry.setOnClickListener(v -> loadSettings());
        loadSettings();
    }

    /**
     * Forwarding pause and resume lets the WebView suspend and restart its page work with the
     * fragment.
     */
    @Override public void onPause() {
        if (webView != null) webView.onPause();
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }
    /**
     * Bridges are removed and the page blanked before destroy; the view fields are then nulled so
     * late callbacks see webView == null and return early.
     */
    @Override public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            webView.removeJavascriptInterface("Android");
            webView.removeJavascriptInterface("AndroidBridge");
            webView.loadUrl("about:blank");
            webView.destroy();
        }
        webView = null;
        statusPanel = null;
        progress = null;
        status = null;
        retry = null;
        super.onDestroyView();
    }
    @Override public void onDetach() {
        listener = null;
        super.onDetach();
    }

    private void loadSettings() {
        showLoading();
        ApiExecutor.enqueue(api.getSettings(new EmptyRequest()), result -> {
            // The response can arrive after the fragment is detached or its view destroyed, in
            // which case it is dropped.
            if (!isAdded() || webView == null) return;
            if (!result.isSuccess()) {
                showError(result.errorMessage());
                return;
            }
            // The cast relies on a successful result being an ApiResult.Success; the outer getData
            // is the response wrapper and the inner one its settings payload.
            JsonElement settings = ((ApiResult.Success<DataResponse>) result).getData().getData();
            String url = findSetting(settings, product.settingKeys);
            if (url.isEmpty()) {
                showError(getString(R.string.product_not_configured));
                return;
            }
            String launchUrl = buildLaunchUrl(url, settings);
            // Recorded before loading so isLaunchPage can judge bridge calls from the new page.
            launchHost = Uri.parse(launchUrl).getHost();
            webView.loadUrl(launchUrl, requestHeaders());
        });
    }

    /**
     * Hosts compare case-insensitively; a current URL without a host gives false.
     */
    private boolean isLaunchPage() {
        if (webView == null || launchHost == null) return false;
        String current = webView.getUrl();
        return current != null && launchHost.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    /**
     * The token is always added, as an empty value when the session has none; appendQueryParameter
     * encodes each value and keeps any query the base URL already has, so a base ending in ?x=1
     * becomes ?x=1&token=...&lang=...&channel=... followed by whichever optional values were
     * found.
     */
    private String buildLaunchUrl(String baseUrl, JsonElement settings) {
        SessionManager session = SessionManager.getInstance();
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("token", value(session.getUserToken()))
                .appendQueryParameter("lang", Locale.getDefault().getLanguage())
                .appendQueryParameter("channel", BuildConfig.CHANNEL_ID);
        // Each optional value is a separate depth-first search of the whole settings tree and is
        // added only when non-empty.
        appendIfPresent(builder, "cur", findValue(settings, new String[]{"currency", "currencyCode", "cur"}));
        appendIfPresent(builder, "op", findValue(settings, new String[]{"operatorID", "operatorId"}));
        appendIfPresent(builder, "gid", findValue(settings, new String[]{"gameID", "gameId"}));
        appendIfPresent(builder, "theme", findValue(settings, new String[]{"theme"}));
        return builder.build().toString();
    }

    private static void appendIfPresent(Uri.Builder builder, String key, String value) {
        if (value != null && !value.isEmpty()) builder.appendQueryParameter(key, value);
    }

    private void loadPrintedOrder(String requestGuid) {
        if (requestGuid == null || requestGuid.trim().isEmpty()) {
            showError(getString(R.string.lotto_590_invalid_result));
            return;
        }
        // The duplicate check uses the untrimmed GUID while the request sends the trimmed one.
        if (requestGuid.equals(lastRequestGuid)) return;
        lastRequestGuid = requestGuid;
        showLoading();
        SessionManager session = SessionManager.getInstance();
        ApiExecutor.enqueue(bettingApi.getPrintableOrderByRequestGuid(
                session.getUserToken(),
                requestGuid.trim(),
                Locale.getDefault().getLanguage(),
                session.getTerminalSecurityCode()
        ), result -> {
            if (!isAdded() || webView == null) return;
            if (!result.isSuccess()) {
                // Clearing the GUID stops the duplicate check from swallowing the retried lookup.
                lastRequestGuid = null;
                showError(result.errorMessage());
                // Retry repeats this lookup, so the bet's receipt still prints.
                retry.setOnClickListener(v -> loadPrintedOrder(requestGuid));
                return;
            }
            PrintableResponse order = ((ApiResult.Success<PrintableResponse>) result).getData();
            // Converting the order to a JSON tree lets the amount be found under any of three
            // names at any depth; a value that does not parse as a number gives 0.
            JsonElement orderJson = new Gson().toJsonTree(order);
            double amount = parseDouble(JsonValue.firstDeep(orderJson, "amount", "stake", "totalStake"));
            PrintFlow.submit(this, ActionReceiptMapper.map(ReceiptType.LOTTO_5_90, "", amount, order));
            // The panel is hidden here because no page load follows to hide it.
            if (statusPanel != null) statusPanel.setVisibility(View.GONE);
        });
    }

    /**
     * These headers go only with the launch page request; null session values are sent as empty
     * strings.
     */
    private Map<String, String> requestHeaders() {
        SessionManager session = SessionManager.getInstance();
        Map<String, String> headers = new HashMap<>();
        headers.put("token", value(session.getUserToken()));
        headers.put("brandId", BuildConfig.BRAND_ID);
        headers.put("terminal", value(session.getTerminalSecurityCode()));
        headers.put("language", Locale.getDefault().getLanguage());
        return headers;
    }
    /**
     * Shows the spinner and hides retry; the panel, spinner, status and retry views must still
     * exist.
     */
    private void showLoading() {
        statusPanel.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        retry.setVisibility(View.GONE);
        status.setText(R.string.product_loading);
    }
    /**
     * The message is placed inside the report_error text, and retry becomes visible.
     */
    private void showError(String message) {
        statusPanel.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        retry.setVisibility(View.VISIBLE);
        status.setText(getString(R.string.report_error, message));
    }

    static String findSetting(JsonElement value, String[] keys) {
        String result = findValue(value, keys);
        return result.startsWith("http://") || result.startsWith("https://") ? result : "";
    }

    /**
     * Searches depth-first: at each object all direct entries are checked before any nested value,
     * then children and array elements are searched in order, and a match whose value is an object
     * or array is skipped. For {"a":{"theme":"dark"},"theme":"light"} with key theme the result is
     * "light".
     */
    static String findValue(JsonElement value, String[] keys) {
        if (value == null || value.isJsonNull()) return "";
        if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                for (String key : keys) if (entry.getKey().equalsIgnoreCase(key) && entry.getValue().isJsonPrimitive())
                    return entry.getValue().getAsString();
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                String found = findValue(entry.getValue(), keys);
                if (!found.isEmpty()) return found;
            }
        } else if (value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                String found = findValue(element, keys);
                if (!found.isEmpty()) return found;
            }
        }
        return "";
    }

    /**
     * Maps null to "" so headers and query parameters never get null.
     */
    private static String value(String value) {
        return value != null ? value : "";
    }

    /**
     * Non-numeric input gives 0 instead of an exception.
     */
    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return 0d;
        }
    }

    public final class Lotto590Bridge {

        @JavascriptInterface
        public void placeBet(String refTransactionIdJson) {
            // The argument may be a JSON object or a bare id; if parsing fails, parsed stays null.
            JsonElement parsed = null;
            try {
                parsed = new JsonParser().parse(refTransactionIdJson);
            } catch (Exception ignored) { }
            String guid = JsonValue.firstDeep(parsed, "refTransactionId", "requestGuid", "transactionId");
            // With no GUID field found, the raw argument is used: {"refTransactionId":"42"} yields
            // 42, and the plain text 42 is used as it stands.
            if (guid.isEmpty()) guid = refTransactionIdJson;
            String result = guid;
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    // Checked on the UI thread because the fragment or page may have changed since
                    // the script call.
                    if (isAdded() && isLaunchPage()) loadPrintedOrder(result);
                });
            }
        }

        @JavascriptInterface
        public void exit(boolean ignored) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                if (isAdded() && listener != null) listener.onWebProductExit();
            });
        }
    }

}
