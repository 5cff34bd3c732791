/*
 * Immutable input for rendering a receipt: the receipt type, template values keyed by placeholder
 * name, extra detail commands, the order id, and how many copies to print. Both collections are
 * copied on construction, so the caller's later edits are not seen.
 */
package com.torlevia.brandpos.printing.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Printer-neutral receipt data: template values, detail commands and copy count. */
public final class ReceiptData {
    private final ReceiptType type;
    private final Map<String, String> values;
    private final List<PrintCommand> detailCommands;
    private final String orderId;
    private final int copies;

    public ReceiptData(ReceiptType type, Map<String, String> values,
                       List<PrintCommand> detailCommands, String orderId, int copies) {
        this.type = type;
        // LinkedHashMap keeps the caller's iteration order; a null map or list throws.
        this.values = Collections.unmodifiableMap(new LinkedHashMap<String, String>(values));
        this.detailCommands = Collections.unmodifiableList(
                new ArrayList<PrintCommand>(detailCommands));
        this.orderId = orderId;
        // At least one copy: 0 or a negative count gives 1.
        this.copies = Math.max(1, copies);
    }

    public ReceiptType getType() { return type; }
    public Map<String, String> getValues() { return values; }
    public List<PrintCommand> getDetailCommands() { return detailCommands; }
    public String getOrderId() { return orderId; }
    public int getCopies() { return copies; }
}
