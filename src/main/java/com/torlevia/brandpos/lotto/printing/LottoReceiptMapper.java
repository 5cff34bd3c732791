/*
 * Builds the print definition for a placed lotto bet. Header fields come from the bet response,
 * the game type and that type's next draw, and the body gets one small name/value row per slip
 * line. A null type or response leaves the matching fields empty rather than failing.
 */
package com.torlevia.brandpos.lotto.printing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torlevia.brandpos.lotto.data.model.DrawDto;
import com.torlevia.brandpos.lotto.data.model.LottoTypeDto;
import com.torlevia.brandpos.lotto.domain.LottoSlip;
import com.torlevia.brandpos.network.model.response.PlaceLottoBetResponse;
import com.torlevia.brandpos.printing.domain.PrintCommand;
import com.torlevia.brandpos.printing.domain.ReceiptData;
import com.torlevia.brandpos.printing.domain.ReceiptFields;
import com.torlevia.brandpos.printing.domain.ReceiptType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Projects a placed Lotto slip + draw context into a print definition. Pure function. */
public final class LottoReceiptMapper {

    private LottoReceiptMapper() {}

    @NonNull
    public static ReceiptData map(@NonNull LottoSlip slip,
                                  @Nullable LottoTypeDto type,
                                  @Nullable PlaceLottoBetResponse response) {
        Map<String, String> f = ReceiptFields.base();
        DrawDto draw = type != null ? type.nextDraw() : null;
        // An empty bet number stands in when there is no response, so the ID field and the receipt
        // identifier below still get a non-null value.
        String betNumber = response != null ? response.getNumber() : "";
        f.put("ID", ReceiptFields.value(betNumber));
        f.put("BARCODE", response != null ? ReceiptFields.value(response.getBarcode()) : "");
        f.put("GAME-NAME", type != null ? ReceiptFields.value(type.getName()) : "");
        f.put("DRAW-DATE", draw != null ? ReceiptFields.value(draw.getDrawDate()) : "");
        f.put("LINES", String.valueOf(slip.getLines().size()));
        // The slip computes the stake itself from the type, which may be null here.
        f.put("AMOUNT", ReceiptFields.money(slip.payment(type)));

        List<PrintCommand> body = new ArrayList<>();
        // Rows are labelled from 1. A slip with three lines prints rows "1", "2" and "3", each
        // followed by that line's display text.
        int n = 1;
        for (LottoSlip.Line line : slip.getLines()) {
            body.add(PrintCommand.nameValue(String.valueOf(n++), line.display(),
                    PrintCommand.Size.SMALL, false));
        }
        // The receipt identifier prefers the response's user bet id. Without a response it falls
        // back to betNumber, which is then the empty string.
        return new ReceiptData(ReceiptType.LOTTO, f, body,
                response != null ? response.getLottoUserBetId() : betNumber, 1);
    }
}
