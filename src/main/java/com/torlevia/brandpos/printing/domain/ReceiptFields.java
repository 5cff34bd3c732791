/*
 * Static helpers for receipt values. base() builds the branch, terminal and print-time entries
 * every receipt starts from, and the other two helpers format money and arbitrary values as
 * strings.
 */
package com.torlevia.brandpos.printing.domain;

import com.torlevia.brandpos.network.core.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Common receipt values: branch, terminal and print time. */
public final class ReceiptFields {
    private ReceiptFields() { }

    /**
     * Returns a new mutable map each call, in BRANCH, TERMINAL, DATE order. Without a session,
     * getInstance throws IllegalStateException and both names become blank. DATE is the device's
     * current local time.
     */
    public static Map<String, String> base() {
        Map<String, String> values = new LinkedHashMap<String, String>();
        try {
            SessionManager session = SessionManager.getInstance();
            values.put("BRANCH", session.getBranchName());
            values.put("TERMINAL", session.getTerminalName());
        } catch (IllegalStateException noSession) {
            values.put("BRANCH", "");
            values.put("TERMINAL", "");
        }
        values.put("DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US).format(new Date()));
        return values;
    }

    public static String money(double amount) {
        // US locale keeps the decimal point as "." and always gives two decimals: 12.5 gives
        // "12.50".
        return String.format(Locale.US, "%.2f", amount);
    }

    public static String value(Object value) {
        // null gives an empty string rather than "null".
        return value == null ? "" : String.valueOf(value);
    }
}
