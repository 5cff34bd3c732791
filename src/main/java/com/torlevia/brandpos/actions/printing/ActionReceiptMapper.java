/*
 * Builds ReceiptData for an action receipt. The API envelope is turned into a Gson JSON tree, and
 * each receipt field takes the first value found among a list of candidate keys.
 */
package com.torlevia.brandpos.actions.printing;

import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.torlevia.brandpos.printing.domain.JsonValue;
import com.torlevia.brandpos.printing.domain.ReceiptData;
import com.torlevia.brandpos.printing.domain.ReceiptFields;
import com.torlevia.brandpos.printing.domain.ReceiptType;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.Map;

public final class ActionReceiptMapper {

    private ActionReceiptMapper() {
    }

    public static ReceiptData map(ReceiptType type, String customerId, double amount, ApiEnvelope response) {
        JsonElement json = response != null ? new Gson().toJsonTree(response) : null;
        // Keys are tried in the listed order; the same id fills both ID and ORDER-NUMBER, and it
        // is passed to ReceiptData as well.
        String id = JsonValue.first(json, "id", "orderId", "orderNumber", "serialNo", "code", "transactionId");
        String barcode = JsonValue.first(json, "barcode", "barcode2", "code");
        Map<String, String> values = ReceiptFields.base();
        values.put("ID", id);
        values.put("ORDER-NUMBER", id);
        values.put("BARCODE", barcode);
        values.put("CUSTOMER", ReceiptFields.value(customerId));
        values.put("CUSTOMER-ID", ReceiptFields.value(customerId));
        values.put("AMOUNT", ReceiptFields.money(amount));
        values.put("VALUE", ReceiptFields.money(amount));
        // "code" is a candidate for id, barcode and CODE, each time with a different priority, so
        // one response value can appear in several fields.
        values.put("CODE", JsonValue.first(json, "code", "serialNo"));
        return new ReceiptData(type, values, Collections.emptyList(), id, 1);
    }
}
