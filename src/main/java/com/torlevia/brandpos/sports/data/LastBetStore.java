/*
 * Keeps the last placed bet slip in private shared preferences. save writes the slip's saved
 * selections as JSON and the stake as text, and selections and stake read them back with empty and
 * zero defaults. A restore flag lets one caller ask for the slip to be rebuilt and another consume
 * that request exactly once.
 */
package com.torlevia.brandpos.sports.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlevia.brandpos.sports.domain.BettingSlip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public final class LastBetStore {

    private static final String PREFS = "sports_last_bet";
    private static final String KEY_SELECTIONS = "selections";
    private static final String KEY_STAKE = "stake";
    private static final String KEY_RESTORE = "restore";
    private static final Type SELECTION_LIST =
            new TypeToken<List<BettingSlip.SavedSelection>>() {}.getType();

    private LastBetStore() {}

    public static void save(Context context, BettingSlip slip, double stake) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_SELECTIONS, new Gson().toJson(slip.save()))
                .putString(KEY_STAKE, String.valueOf(stake))
                .apply();
    }

    public static List<BettingSlip.SavedSelection> selections(Context context) {
        String json = preferences(context).getString(KEY_SELECTIONS, null);
        if (json == null) {
            return Collections.emptyList();
        }
        List<BettingSlip.SavedSelection> selections = new Gson().fromJson(json, SELECTION_LIST);
        // Gson can yield null for stored text, and that case is turned into an empty list so
        // callers never see null.
        return selections != null ? selections : Collections.emptyList();
    }

    public static double stake(Context context) {
        try {
            // A missing stake reads as "0", and text that cannot be parsed also returns 0.
            return Double.parseDouble(preferences(context).getString(KEY_STAKE, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean hasLastBet(Context context) {
        return !selections(context).isEmpty();
    }

    public static void requestRestore(Context context) {
        preferences(context).edit().putBoolean(KEY_RESTORE, true).apply();
    }

    /**
     * The flag is removed once read, so only the first call after requestRestore returns true.
     */
    public static boolean consumeRestoreRequest(Context context) {
        SharedPreferences preferences = preferences(context);
        boolean requested = preferences.getBoolean(KEY_RESTORE, false);
        if (requested) {
            preferences.edit().remove(KEY_RESTORE).apply();
        }
        return requested;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
