/*
 * Builds the printable receipt for a placed jackpot bet from the slip, the pool game, and the
 * server's order id and barcode. Header values are stored under fixed keys in the map from
 * ReceiptFields.base(). The body is a list of print commands with two small, start-aligned text
 * lines per picked event: a bold "home - away" line, then a plain line of that event's pick
 * labels.
 */
package com.torlevia.brandpos.jackpot.printing;

import com.torlevia.brandpos.jackpot.data.model.PoolGameDto;
import com.torlevia.brandpos.jackpot.domain.JackpotSlip;
import com.torlevia.brandpos.printing.domain.PrintCommand;
import com.torlevia.brandpos.printing.domain.ReceiptData;
import com.torlevia.brandpos.printing.domain.ReceiptFields;
import com.torlevia.brandpos.printing.domain.ReceiptType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class JackpotReceiptMapper {

    private JackpotReceiptMapper() {
    }

    /**
     * The game may be null: the pool name is then empty and the stake per line is "0", while lines
     * and total stake are still asked of the slip with the null game. The slip must still hold its
     * picks, so the caller maps before clearing it.
     */
    public static ReceiptData map(JackpotSlip slip, PoolGameDto game, String responseId, String responseBarcode) {
        Map<String, String> values = ReceiptFields.base();
        int lines = slip.lineCount(game);
        values.put("ID", ReceiptFields.value(responseId));
        values.put("BARCODE", ReceiptFields.value(responseBarcode));
        values.put("POOL-NAME", game != null ? ReceiptFields.value(game.getName()) : "");
        values.put("LINES", String.valueOf(lines));
        values.put("STAKE-PER-LINE", String.valueOf(game != null ? game.getBetAmountPerLine() : 0));
        values.put("TOT-STAKE", String.valueOf(slip.totalStake(game)));

        List<PrintCommand> insert = new ArrayList<>();
        // Commands follow the order of slip.getPicks(), so receipt lines match the slip panel.
        for (JackpotSlip.EventPicks pick : slip.getPicks()) {
            insert.add(PrintCommand.text(
                    pick.getHome() + " - " + pick.getAway(),
                    PrintCommand.Align.START,
                    PrintCommand.Size.SMALL,
                    true));
            insert.add(PrintCommand.text(
                    pick.labels(),
                    PrintCommand.Align.START,
                    PrintCommand.Size.SMALL,
                    false));
        }
        return new ReceiptData(ReceiptType.JACKPOT, values, insert, responseId, 1);
    }
}
