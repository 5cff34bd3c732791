/*
 * Builds a sports receipt from an in-app betting slip and the order returned for it. It fills the
 * shared header fields, keyed by name, then adds two small print lines for each selection, and
 * wraps everything as a SPORTS ReceiptData. A null order is allowed and leaves the number and
 * barcode empty.
 */
package com.torlevia.brandpos.sports.printing;

import com.torlevia.brandpos.network.model.response.OrderDto;
import com.torlevia.brandpos.printing.domain.PrintCommand;
import com.torlevia.brandpos.printing.domain.ReceiptData;
import com.torlevia.brandpos.printing.domain.ReceiptFields;
import com.torlevia.brandpos.printing.domain.ReceiptType;
import com.torlevia.brandpos.sports.domain.BettingSlip;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SportsReceiptMapper {
    private SportsReceiptMapper() {}

    /**
     * The slip must not be null, because odds, payout and selections are all read from it. Maximum
     * payout comes from slip.payout(stake) rather than being computed here.
     */
    public static ReceiptData map(BettingSlip slip, double stake, OrderDto order) {
        Map<String, String> values = ReceiptFields.base();
        String orderNumber = order != null ? order.getOrderNumber() : "";
        String barcode = order != null ? order.getBarcode() : "";
        values.put("ID", orderNumber);
        values.put("ORDER-NUMBER", orderNumber);
        values.put("BARCODE", barcode);
        values.put("STAKE", ReceiptFields.money(stake));
        values.put("ODDS", ReceiptFields.money(slip.totalOdds()));
        values.put("MAX-PAYOUT", ReceiptFields.money(slip.payout(stake)));

        List<PrintCommand> body = new ArrayList<>();
        for (BettingSlip.Selection selection : slip.getSelections()) {
            // Each selection prints a bold line with the game number and teams, followed by a
            // name/value line pairing the bet and odd names with the formatted price.
            body.add(PrintCommand.text(selection.getGameNumber() + " " + selection.getHome() + " - "
                    + selection.getAway(), PrintCommand.Align.START, PrintCommand.Size.SMALL, true));
            body.add(PrintCommand.nameValue(selection.getBetName() + " / " + selection.getOddName(),
                    ReceiptFields.money(selection.getPrice()), PrintCommand.Size.SMALL, false));
        }
        // The identifier passed here is the order id when it is positive and the order number
        // otherwise. For example, an order with id 0 and number "A12" gives "A12", and a null
        // order gives "".
        return new ReceiptData(
                ReceiptType.SPORTS,
                values,
                body,
                order != null && order.getId() > 0 ? String.valueOf(order.getId()) : orderNumber,
                1
        );
    }
}
