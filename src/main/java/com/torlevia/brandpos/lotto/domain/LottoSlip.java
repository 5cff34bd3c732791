package com.torlevia.brandpos.lotto.domain;

import com.torlevia.brandpos.lotto.data.model.DrawDto;
import com.torlevia.brandpos.lotto.data.model.LinePriceDto;
import com.torlevia.brandpos.lotto.data.model.LottoTypeDto;
import com.torlevia.brandpos.network.model.request.PlaceLottoBetRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Multi-line ticket model for the lotto order, with slip validation. Every line
 * is a sorted list of main numbers plus an optional sorted bonus list. A line is
 * addable only when its main count equals the game's {@code selectNumbers} and
 * its bonus count equals {@code selectBonusNumbers}.
 */
public final class LottoSlip {

    public interface Listener {
        void onSlipChanged();
    }

    /** Result of an attempted add. */
    public enum AddResult { ADDED, INCOMPLETE, DUPLICATE }

    /** One played line: sorted main numbers plus optional sorted bonus numbers. */
    public static final class Line {

        private final List<Integer> mains;
        private final List<Integer> bonuses;

        Line(List<Integer> mains, List<Integer> bonuses) {
            // Copies the given lists, so later changes to the caller's lists cannot alter this
            // line.
            this.mains = Collections.unmodifiableList(new ArrayList<>(mains));
            this.bonuses = Collections.unmodifiableList(new ArrayList<>(bonuses));
        }

        public List<Integer> getMains() { return mains; }

        public List<Integer> getBonuses() { return bonuses; }

        /** Display form, e.g. "1, 9, 19, 20, 25 + 10". */
        public String display() {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < mains.size(); i++) {
                if (i > 0) buf.append(", ");
                buf.append(mains.get(i));
            }
            if (!bonuses.isEmpty()) {
                buf.append(" + ");
                for (int i = 0; i < bonuses.size(); i++) {
                    if (i > 0) buf.append(", ");
                    buf.append(bonuses.get(i));
                }
            }
            return buf.toString();
        }

        /** Wire format "m,m,m&b,b" sent in the bet request. */
        String payload() {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < mains.size(); i++) {
                if (i > 0) buf.append(",");
                buf.append(mains.get(i));
            }
            if (!bonuses.isEmpty()) {
                buf.append("&");
                for (int i = 0; i < bonuses.size(); i++) {
                    if (i > 0) buf.append(",");
                    buf.append(bonuses.get(i));
                }
            }
            return buf.toString();
        }
    }

    private final List<Line> lines = new ArrayList<>();
    private Listener listener;

    public void setListener(Listener listener) { this.listener = listener; }

    /** Validates and stores a line, enforcing exact counts and no duplicates. */
    public AddResult addLine(LottoTypeDto type, Set<Integer> mains, Set<Integer> bonuses) {
        if (type == null) return AddResult.INCOMPLETE;
        // Counts must match exactly; too few or too many both give INCOMPLETE. Example: a 5+1 game
        // rejects 4 or 6 mains.
        if (mains.size() != type.getSelectNumbers()) return AddResult.INCOMPLETE;
        if (bonuses.size() != type.getSelectBonusNumbers()) return AddResult.INCOMPLETE;
        Line line = new Line(sorted(mains), sorted(bonuses));
        for (Line existing : lines) {
            // Both lists are sorted, so the same numbers chosen in any order compare equal here.
            if (existing.display().equals(line.display())) return AddResult.DUPLICATE;
        }
        lines.add(line);
        changed();
        return AddResult.ADDED;
    }

    /**
     * Generates one random line and adds it through
     * {@link #addLine(LottoTypeDto, Set, Set)}, which returns
     * {@link AddResult#DUPLICATE} if it already exists in the slip.
     */
    public AddResult addQuickPick(LottoTypeDto type) {
        if (type == null) return AddResult.INCOMPLETE;
        Random rnd = new Random();
        // pick stops at the pool size. If selectNumbers exceeds maxNumber the set comes back short
        // and addLine returns INCOMPLETE.
        Set<Integer> mains = pick(rnd, 1, type.getMaxNumber(), type.getSelectNumbers());
        // Math.max keeps the bonus pool at least 1..1, even when maxBonusNumber is 0.
        Set<Integer> bonuses = type.getSelectBonusNumbers() > 0
                ? pick(rnd, 1, Math.max(1, type.getMaxBonusNumber()),
                type.getSelectBonusNumbers())
                : new TreeSet<>();
        // A random line matching an existing one yields DUPLICATE. No retry happens here.
        return addLine(type, mains, bonuses);
    }

    public void remove(int index) {
        // An out-of-range index is ignored without notifying the listener.
        if (index < 0 || index >= lines.size()) return;
        lines.remove(index);
        changed();
    }

    /** Drops every line. */
    public void clear() {
        // Clearing an already empty slip does not notify.
        if (lines.isEmpty()) return;
        lines.clear();
        changed();
    }

    /**
     * Returns a copy of the list; the Line objects themselves are immutable.
     */
    public List<Line> getLines() { return Collections.unmodifiableList(new ArrayList<>(lines)); }

    public boolean isEmpty() { return lines.isEmpty(); }

    /** Total payment: lines x the applicable tiered per-line price. */
    public double payment(LottoTypeDto type) {
        if (type == null || lines.isEmpty()) return 0d;
        // The tier is chosen by the total line count and applies to every line. Example: 3 lines
        // with a [1,5] tier at 2.0 give 6.0.
        return pricePerLine(type, lines.size()) * lines.size();
    }

    public PlaceLottoBetRequest createRequest(
            String terminalSecurityCode,
            String language,
            String userToken,
            LottoTypeDto type) {
        DrawDto draw = type.nextDraw();
        long betTypeId = type.getBetTypeId() != null ? type.getBetTypeId() : 0L;
        long lotteryId = type.getId() != null ? type.getId() : 0L;
        Long drawId = draw != null ? draw.getId() : null;

        List<NumberRow> items = new ArrayList<>();
        // Each line becomes {"n":"<payload>"}, and the whole list goes into the request as one
        // JSON string.
        for (Line line : lines) items.add(new NumberRow(line.payload()));

        return new PlaceLottoBetRequest(
                terminalSecurityCode,
                language,
                userToken,
                payment(type),
                betTypeId,
                drawId,
                1,
                lotteryId,
                false,
                new Gson().toJson(items),
                lines.size(),
                null);
    }

    /**
     * Tiered per-line price: the first linePrices entry whose
     * {@code [start, end]} window contains {@code lineCount}; falls back to the
     * first tier then to 1.0.
     */
    private static double pricePerLine(LottoTypeDto type, int lineCount) {
        List<LinePriceDto> tiers = type.getLinePrices();
        for (LinePriceDto tier : tiers) {
            // The first matching tier wins, so the order of linePrices matters. A null start means
            // from 1 and a null end means no upper limit.
            int start = tier.getStartLineCount() != null ? tier.getStartLineCount() : 1;
            int end = tier.getEndLineCount() != null ? tier.getEndLineCount() : Integer.MAX_VALUE;
            if (lineCount >= start && lineCount <= end && tier.getPricePerLine() != null) {
                return tier.getPricePerLine();
            }
        }
        // Used when no tier covers lineCount. Example: 12 lines with only a [1,10] tier use that
        // tier's price.
        if (!tiers.isEmpty() && tiers.get(0).getPricePerLine() != null) {
            return tiers.get(0).getPricePerLine();
        }
        return 1d;
    }

    private static List<Integer> sorted(Set<Integer> values) {
        List<Integer> list = new ArrayList<>(values);
        Collections.sort(list);
        return list;
    }

    private static Set<Integer> pick(Random rnd, int min, int max, int count) {
        Set<Integer> out = new HashSet<>();
        if (max < min || count <= 0) return out;
        // The second bound stops the loop when count exceeds the pool. Example: range 1..3 with
        // count 5 gives {1,2,3}.
        while (out.size() < count && out.size() < (max - min + 1)) {
            // nextInt(range) yields 0..range-1. Adding min makes the result inclusive of both min
            // and max.
            out.add(rnd.nextInt(max - min + 1) + min);
        }
        return out;
    }

    private void changed() { if (listener != null) listener.onSlipChanged(); }

    private static final class NumberRow {

        @SerializedName("n")
        final String n;

        NumberRow(String n) { this.n = n; }
    }
}
