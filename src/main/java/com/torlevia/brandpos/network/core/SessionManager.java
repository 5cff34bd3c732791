/*
 * Keeps one process-wide instance whose volatile fields mirror the SharedPreferences entries, so
 * reads never touch disk. Each setter updates its field first and then queues an asynchronous
 * write with apply(). init must run before getInstance, which throws otherwise;
 * CommonHeadersInterceptor reads the token and security code here on every request.
 * clearUserSession drops only the logged-in user's state, while clearTerminalRegistration resets
 * every field to the constructor's defaults.
 */
package com.torlevia.brandpos.network.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists this terminal's registration (user token, security code),
 * configuration (branch/terminal name, max ticket selection) and the
 * cashier's username and currency code in SharedPreferences.
 *
 * <p>The cashier password is held in memory only and is never persisted.
 */
public final class SessionManager {

    /**
     * Volatile is required for the double-checked locking in init, so no thread sees a partly
     * built instance.
     */
    private static volatile SessionManager instance;

    // -- Persisted -----------------------------------------------------

    private static final String PREFS_NAME = "brand_pos_session";
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_TERMINAL_SECURITY_CODE = "terminal_security_code";
    private static final String KEY_TERMINAL_REGISTERED = "terminal_registered";
    private static final String KEY_BRANCH_NAME = "branch_name";
    private static final String KEY_TERMINAL_NAME = "terminal_name";
    private static final String KEY_MAX_SELECTION = "max_selection";
    private static final String KEY_CASHIER_USERNAME = "cashier_username";
    private static final String KEY_CASHIER_CURRENCY = "cashier_currency";

    private final SharedPreferences prefs;

    /**
     * Volatile so a value set on one thread, such as the main thread after login, is seen by the
     * network threads that run the interceptor.
     */
    private volatile String userToken;
    private volatile String terminalSecurityCode;
    private volatile boolean terminalRegistered;
    private volatile String branchName;
    private volatile String terminalName;
    private volatile int maxSelection;

    // -- Cashier -------------------------------------------------------

    private volatile String cashierUsername;
    /**
     * Has no preference key, so it is lost when the process dies and starts as null.
     */
    private volatile String cashierPassword;
    private volatile String cashierCurrencyCode;

    private SessionManager(Context context) {
        // Uses the application context so the singleton does not keep an Activity alive.
        this.prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A null token or security code means the interceptor leaves those headers off.
        this.userToken = prefs.getString(KEY_USER_TOKEN, null);
        this.terminalSecurityCode = prefs.getString(KEY_TERMINAL_SECURITY_CODE, null);
        this.terminalRegistered = prefs.getBoolean(KEY_TERMINAL_REGISTERED, false);
        this.branchName = prefs.getString(KEY_BRANCH_NAME, "");
        this.terminalName = prefs.getString(KEY_TERMINAL_NAME, "");
        // Integer.MAX_VALUE stands for no selection limit until terminal details are saved.
        this.maxSelection = prefs.getInt(KEY_MAX_SELECTION, Integer.MAX_VALUE);
        this.cashierUsername = prefs.getString(KEY_CASHIER_USERNAME, "");
        this.cashierCurrencyCode = prefs.getString(KEY_CASHIER_CURRENCY, "");
    }

    /** Call once, e.g. from {@code Application.onCreate()}. */
    public static void init(Context context) {
        // Only the first call builds the instance; a later call with another context is ignored.
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(context);
                }
            }
        }
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            // Fails fast rather than returning null to callers such as the interceptor.
            throw new IllegalStateException(
                    "SessionManager.init(context) must be called before use, e.g. from Application.onCreate()");
        }
        return instance;
    }

    // -- Token / terminal registration - persisted -------------------------------------

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
        // Passing null to putString removes the key, so setUserToken(null) leaves the same stored
        // state as clearUserSession does for the token.
        prefs.edit().putString(KEY_USER_TOKEN, userToken).apply();
    }

    public String getTerminalSecurityCode() {
        return terminalSecurityCode;
    }

    public void setTerminalSecurityCode(String terminalSecurityCode) {
        this.terminalSecurityCode = terminalSecurityCode;
        prefs.edit().putString(KEY_TERMINAL_SECURITY_CODE, terminalSecurityCode).apply();
    }

    public boolean isTerminalRegistered() {
        return terminalRegistered;
    }

    public void setTerminalRegistered(boolean terminalRegistered) {
        this.terminalRegistered = terminalRegistered;
        prefs.edit().putBoolean(KEY_TERMINAL_REGISTERED, terminalRegistered).apply();
    }

    // -- Branch/terminal config - persisted ---

    public String getBranchName() {
        return branchName;
    }

    public String getTerminalName() {
        return terminalName;
    }

    /** Max number of selections allowed per ticket; Integer.MAX_VALUE when unset. */
    public int getMaxSelection() {
        return maxSelection;
    }

    public void setTerminalDetails(String branchName, String terminalName, Integer maxSelection) {
        this.branchName = branchName != null ? branchName : "";
        this.terminalName = terminalName != null ? terminalName : "";
        // Null, 0 or -3 all become Integer.MAX_VALUE; 10 stays 10.
        this.maxSelection = maxSelection != null && maxSelection > 0
                ? maxSelection : Integer.MAX_VALUE;
        // A single editor writes all three values in one apply.
        prefs.edit()
                .putString(KEY_BRANCH_NAME, this.branchName)
                .putString(KEY_TERMINAL_NAME, this.terminalName)
                .putInt(KEY_MAX_SELECTION, this.maxSelection)
                .apply();
    }

    // -- Reset ---------------------------------------------------

    /** Clears the terminal registration together with all cashier data. */
    public void clearTerminalRegistration() {
        // Reset values match the constructor's defaults, so this instance agrees with one loaded
        // later from the emptied preferences.
        userToken = null;
        cashierPassword = null;
        cashierUsername = "";
        cashierCurrencyCode = "";
        terminalSecurityCode = null;
        terminalRegistered = false;
        branchName = "";
        terminalName = "";
        maxSelection = Integer.MAX_VALUE;
        // Removes all eight keys, so the next process start falls back to those defaults.
        prefs.edit()
                .remove(KEY_USER_TOKEN)
                .remove(KEY_TERMINAL_SECURITY_CODE)
                .remove(KEY_TERMINAL_REGISTERED)
                .remove(KEY_BRANCH_NAME)
                .remove(KEY_TERMINAL_NAME)
                .remove(KEY_MAX_SELECTION)
                .remove(KEY_CASHIER_USERNAME)
                .remove(KEY_CASHIER_CURRENCY)
                .apply();
    }

    // -- Cashier credentials (password in memory only) --------------

    public String getCashierPassword() {
        return cashierPassword;
    }

    public void setCashierPassword(String cashierPassword) {
        // Memory only: no preference write, unlike the other setters.
        this.cashierPassword = cashierPassword;
    }

    public String getCashierUsername() {
        return cashierUsername;
    }

    public void setCashierUsername(String cashierUsername) {
        // Null is stored as "" so the getter never returns null; the currency setter does the
        // same.
        this.cashierUsername = cashierUsername != null ? cashierUsername : "";
        prefs.edit().putString(KEY_CASHIER_USERNAME, this.cashierUsername).apply();
    }

    /** Cashier's currency code for the active user session. */
    public String getCashierCurrencyCode() {
        return cashierCurrencyCode;
    }

    public void setCashierCurrencyCode(String cashierCurrencyCode) {
        this.cashierCurrencyCode = cashierCurrencyCode != null ? cashierCurrencyCode : "";
        prefs.edit().putString(KEY_CASHIER_CURRENCY, this.cashierCurrencyCode).apply();
    }

    // -- User session helpers -------------------------------------------

    /** {@code true} while a user token is held. */
    public boolean isLoggedIn() {
        // Depends on the token alone; the terminal can stay registered while this is false.
        return userToken != null;
    }

    /** Clears ONLY the active user's session-held credentials (token, cashier password,
        cashier currency) - terminal registration itself ({@link #clearTerminalRegistration()})
        is left intact. */
    public void clearUserSession() {
        // The cashier username, both in memory and in preferences, is left unchanged here, unlike
        // in clearTerminalRegistration.
        this.userToken = null;
        this.cashierPassword = null;
        this.cashierCurrencyCode = "";
        prefs.edit()
                .remove(KEY_USER_TOKEN)
                .remove(KEY_CASHIER_CURRENCY)
                .apply();
    }
}
