/*
 * Hosts a bundled sports page in a WebView and limits loading to its asset folder. The page and
 * the app talk through a JavaScript bridge registered as SportsNative. In one direction, native
 * code pushes the section filter and pause/resume events by evaluating calls on window.Sports2,
 * each guarded so nothing runs until the page defines that object. In the other, the page pulls
 * session config, asks for a printer check, and hands receipt JSON to SportsWebReceiptMapper for
 * printing. The filter and query are kept in fields so they can be sent again after each page
 * load.
 */
package com.torlevia.brandpos.sports.ui;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.network.core.SessionManager;
import com.torlevia.brandpos.printing.domain.ReceiptData;
import com.torlevia.brandpos.printing.ui.PrintFlow;
import com.torlevia.brandpos.sports.printing.SportsWebReceiptMapper;
import com.torlevia.brandpos.ui.SectionFilterTarget;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Locale;

public final class Sports2Fragment extends Fragment implements SectionFilterTarget {
    private static final String PAGE_URL = "file:///android_asset/widgets/sports2/index.html";
    /**
     * isTrusted compares against this prefix. PAGE_URL has to start with it, or onPageStarted
     * would stop the page's own load.
     */
    private static final String TRUSTED_PREFIX = "file:///android_asset/widgets/sports2/";

    private WebView webView;
    /**
     * These hold the values from the last setFilter call, so that onPageFinished can resend them.
     */
    private int filter;
    private String query = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sports2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        webView = view.findViewById(R.id.webSports2);
        WebSettings settings = webView.getSettings();
        // JavaScript is required for both the bridge and the page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // The mixed-content setting only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setSupportMultipleWindows(false);
        webView.addJavascriptInterface(new NativeBridge(), "SportsNative");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, @NonNull WebResourceRequest request) {
                // Returning true cancels a navigation, so any URL outside the asset prefix, such
                // as an https link, is blocked. This overload serves newer API levels and the
                // deprecated String one below serves older ones.
                return !isTrusted(request.getUrl());
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return !isTrusted(Uri.parse(url));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This stops any non-prefixed page that starts loading without passing through
                // shouldOverrideUrlLoading.
                if (!isTrusted(Uri.parse(url))) view.stopLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The filter is sent again on every load, because a setFilter call made before
                // window.Sports2 existed was a no-op in the page.
                dispatchFilter();
            }
        });
        webView.loadUrl(PAGE_URL);
    }

    @Override
    public void setFilter(int pageIndex, String queryText) {
        filter = pageIndex;
        // A null query is stored as "" so the script always receives a string.
        query = queryText == null ? "" : queryText;
        dispatchFilter();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // The WebView is resumed first and the page notified after; onPause below notifies the
            // page before pausing the WebView.
            webView.evaluateJavascript("window.Sports2 && window.Sports2.resume()", null);
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.evaluateJavascript("window.Sports2 && window.Sports2.pause()", null);
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // After teardown the field is nulled. Later bridge callbacks and dispatchFilter then
            // see null and do nothing.
            webView.removeJavascriptInterface("SportsNative");
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    private void dispatchFilter() {
        WebView target = webView;
        if (target == null) return;
        // Gson.toJson turns the query into a quoted, escaped JavaScript string literal, so quotes
        // in user text cannot break the script. The filter is an int and is inserted as is, for
        // example setFilter(2,"goal").
        String script = "window.Sports2 && window.Sports2.setFilter(" + filter + ","
                + new Gson().toJson(query) + ")";
        target.evaluateJavascript(script, null);
    }

    private static boolean isTrusted(@Nullable Uri uri) {
        // This is a plain string prefix check on the full URL, and a null Uri is never trusted.
        return uri != null && uri.toString().startsWith(TRUSTED_PREFIX);
    }

    /**
     * JavascriptInterface methods run on a background thread, not the UI thread, so UI work is
     * posted with runOnUiThread. isAdded is checked both before posting and inside the task
     * because the fragment can detach in between.
     */
    private final class NativeBridge {
        @JavascriptInterface
        public String getConfig() {
            SessionManager session = SessionManager.getInstance();
            JsonObject payload = new JsonObject();
            payload.addProperty("baseUrl", "https://sportsbook.example/");
            payload.addProperty("brandId", "YOUR_BRAND_ID");
            payload.addProperty("channelKey", "YOUR_CHANNEL_KEY");
            payload.addProperty("channelId", "3");
            // The language code comes from the device locale, for example "en". The terminal code,
            // user token and max selection are read from the current session on every call.
            payload.addProperty("language", Locale.getDefault().getLanguage());
            payload.addProperty("terminal", session.getTerminalSecurityCode());
            payload.addProperty("token", session.getUserToken());
            payload.addProperty("maxSelection", session.getMaxSelection());
            return payload.toString();
        }

        @JavascriptInterface
        public void preparePrint() {
            if (!isAdded()) return;
            requireActivity().runOnUiThread(() -> {
                if (!isAdded()) return;
                // The readiness result is inserted as the literal true or false in the
                // onPrinterReady call back to the page.
                boolean ready = PrintFlow.checkReady(Sports2Fragment.this);
                WebView target = webView;
                if (target != null) {
                    target.evaluateJavascript(
                            "window.Sports2 && window.Sports2.onPrinterReady(" + ready + ")", null);
                }
            });
        }

        @JavascriptInterface
        public void printReceipt(String json) {
            if (!isAdded() || json == null) return;
            requireActivity().runOnUiThread(() -> {
                if (!isAdded()) return;
                // When the mapper returns null for unusable JSON, nothing is printed and the page
                // gets no reply.
                ReceiptData receipt = SportsWebReceiptMapper.map(json);
                if (receipt != null) PrintFlow.submit(Sports2Fragment.this, receipt);
            });
        }
    }
}
