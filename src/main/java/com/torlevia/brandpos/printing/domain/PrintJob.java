/*
 * Groups the receipts for one order and records which receipt to print next, which is the only
 * mutable state. The short constructor assigns a random UUID and starts at 0, while the long one
 * rebuilds a saved job with its id and progress.
 */
package com.torlevia.brandpos.printing.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class PrintJob {
    private final String id;
    private final ReceiptType type;
    private final List<Receipt> receipts;
    private final String orderId;
    private int nextReceiptIndex;

    public PrintJob(ReceiptType type, List<Receipt> receipts, String orderId) {
        this(UUID.randomUUID().toString(), type, receipts, orderId, 0);
    }

    public PrintJob(String id, ReceiptType type, List<Receipt> receipts, String orderId,
                    int nextReceiptIndex) {
        this.id = id;
        this.type = type;
        // Copied and wrapped, so later changes to the caller's list are not seen; a null list
        // throws.
        this.receipts = Collections.unmodifiableList(new ArrayList<Receipt>(receipts));
        this.orderId = orderId;
        // Negative values become 0, and there is no upper clamp, so an index at or past the list
        // size is kept.
        this.nextReceiptIndex = Math.max(0, nextReceiptIndex);
    }
    public String getId() { return id; }
    public ReceiptType getType() { return type; }
    public List<Receipt> getReceipts() { return receipts; }
    public String getOrderId() { return orderId; }
    public int getNextReceiptIndex() { return nextReceiptIndex; }
    public void setNextReceiptIndex(int nextReceiptIndex) {
        // Clamped the same way: setNextReceiptIndex(-1) stores 0.
        this.nextReceiptIndex = Math.max(0, nextReceiptIndex);
    }
}
