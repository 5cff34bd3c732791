/*
 * Shows one sports event's open odds in a dialog, grouped by bet type and then by line, with three
 * selectable options per row. newInstance stores the event as JSON in the arguments, and
 * onCreateDialog rebuilds it, fills the header and calls renderGroups, which clears and redraws
 * every group from that event. Selection state and clicks go through the parent fragment when it
 * implements Listener, and each handled click redraws the whole list. onStart then sizes the shown
 * window to a share of the screen.
 */
package com.torlevia.brandpos.sports.ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.sports.data.model.BetTypeDto;
import com.torlevia.brandpos.sports.data.model.EventDto;
import com.torlevia.brandpos.sports.data.model.OddDto;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SportsOddsDialogFragment extends DialogFragment {

    private static final String ARG_EVENT = "event";

    /**
     * isOddSelected is asked once per option on every redraw to set its selected state;
     * onOddClicked receives a tapped option just before the redraw.
     */
    public interface Listener {
        boolean isOddSelected(EventDto event, BetTypeDto betType, OddDto odd);
        void onOddClicked(EventDto event, BetTypeDto betType, OddDto odd);
    }

    /**
     * Set in onCreateDialog, so renderGroups must not run before it.
     */
    private LinearLayout groups;
    private EventDto event;

    /**
     * Keeping the event as a JSON string in the arguments lets the dialog be rebuilt from its
     * Bundle when the fragment is recreated.
     */
    public static SportsOddsDialogFragment newInstance(EventDto event) {
        SportsOddsDialogFragment fragment = new SportsOddsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EVENT, new Gson().toJson(event));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read back on each dialog creation; the header, renderGroups and the click handlers all
        // use this deserialized copy, not the object passed to newInstance.
        event = new Gson().fromJson(
                requireArguments().getString(ARG_EVENT),
                EventDto.class);

        View layout = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_sports_odds, null, false);

        groups = layout.findViewById(R.id.layoutOddsGroups);
        ImageView sportIcon = layout.findViewById(R.id.imageOddsSport);
        TextView title = layout.findViewById(R.id.textOddsEvent);
        TextView meta = layout.findViewById(R.id.textOddsMeta);

        sportIcon.setImageResource(SportsEventAdapter.sportIcon(event.getSportName()));
        title.setText(safe(event.getHome()) + "  —  " + safe(event.getAway()));
        String detail = safe(event.getGameNumber()) + "  •  " + safe(event.getLeagueName());
        // The score is appended only when live data exists and its score text is non-empty.
        if (event.getLive() != null && !event.getLive().score().isEmpty()) {
            detail += "  •  " + event.getLive().score();
        }
        meta.setText(detail);
        layout.findViewById(R.id.buttonCloseOdds).setOnClickListener(view -> dismiss());

        renderGroups();

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(layout)
                .create();
        // Clears the window background once shown, so only the inflated layout's own drawing is
        // visible.
        dialog.setOnShowListener(ignored -> {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window == null) return;
        // Sized after super.onStart(), which shows the dialog; a 1080 by 1920 pixel screen gives
        // 1015 by 1689, since the cast truncates 1015.2 and 1689.6.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.94f);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.88f);
        window.setLayout(width, height);
    }

    private void renderGroups() {
        groups.removeAllViews();
        // Sorts a copy so the event's own list keeps its order; a missing order maps to
        // Integer.MAX_VALUE and lands after every numbered bet type, and Integer.compare avoids
        // the overflow a subtraction could hit.
        List<BetTypeDto> betTypes = new ArrayList<>(event.getBetTypes());
        Collections.sort(betTypes, new Comparator<BetTypeDto>() {
            @Override
            public int compare(BetTypeDto one, BetTypeDto two) {
                return Integer.compare(one.getOrder() == null
                        ? Integer.MAX_VALUE : one.getOrder(),
                        two.getOrder() == null
                                ? Integer.MAX_VALUE : two.getOrder());
            }
        });

        for (BetTypeDto betType : betTypes) {
            // Closed bet types and bet types with no open odds get no header, so no empty group is
            // drawn.
            if (!betType.isOpen()) continue;
            List<OddDto> odds = openOdds(betType);
            if (odds.isEmpty()) continue;

            groups.addView(createHeader(betType.getName()));
            Map<String, List<OddDto>> lines = groupByLine(odds);
            // Each line gets its own block of rows under the same header.
            for (List<OddDto> lineOptions : lines.values()) {
                addRows(betType, lineOptions);
            }
        }
    }

    private TextView createHeader(String text) {
        TextView view = new TextView(requireContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorCard));
        view.setPadding(dp(12), dp(9), dp(12), dp(9));
        view.setText(safe(text));
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorTextPrimary));
        view.setTextSize(14f);
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
        return view;
    }

    private void addRows(BetTypeDto betType, List<OddDto> odds) {
        // Steps through the options three at a time; five options give two rows, the second
        // holding two options and one empty filler that keeps the columns aligned.
        for (int index = 0; index < odds.size(); index += 3) {
            LinearLayout row = new LinearLayout(requireContext());
            row.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dp(5), dp(2), dp(5), dp(2));

            for (int column = 0; column < 3; column++) {
                int oddIndex = index + column;
                if (oddIndex < odds.size()) {
                    row.addView(createOdd(betType, odds.get(oddIndex)));
                } else {
                    row.addView(emptyColumn());
                }
            }
            groups.addView(row);
        }
    }

    private View createOdd(BetTypeDto betType, OddDto odd) {
        View item = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_sports_odd_option, groups, false);
        // The label is name, then the line if present, with a trimmed shortcut and two spaces in
        // front; name "Over", line "2.5" and shortcut " O " give "O  Over 2.5".
        String label = safe(odd.getName());
        if (odd.getLine() != null && !odd.getLine().isEmpty()) {
            label += " " + odd.getLine();
        }
        if (odd.getShortcut() != null && !odd.getShortcut().trim().isEmpty()) {
            label = odd.getShortcut().trim() + "  " + label;
        }
        ((TextView) item.findViewById(R.id.textOddName)).setText(label);
        ((TextView) item.findViewById(R.id.textOddPrice)).setText(safe(odd.getPrice()));

        Listener listener = listener();
        item.setSelected(listener != null && listener.isOddSelected(event, betType, odd));
        // The listener is looked up again at click time; with no listener the click does nothing
        // and no redraw happens.
        item.setOnClickListener(ignored -> {
            Listener target = listener();
            if (target != null) {
                target.onOddClicked(event, betType, odd);
                // Rebuilds every view so each option's selected state matches what the listener
                // now reports.
                renderGroups();
            }
        });
        return item;
    }

    private View emptyColumn() {
        View empty = new View(requireContext());
        // Zero width with weight 1 gives the filler a weighted share of the row width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, dp(58), 1f);
        params.setMargins(dp(3), dp(3), dp(3), dp(3));
        empty.setLayoutParams(params);
        return empty;
    }

    /**
     * Keeps only open odds and sorts them by line text, then row order, then column order. Lines
     * compare as strings, so a missing line ("") comes first. Missing orders map to
     * Integer.MAX_VALUE / 2 and sort last; row orders 2 and null give 2 minus 1073741823, a
     * negative result, so 2 comes first.
     */
    private static List<OddDto> openOdds(BetTypeDto betType) {
        List<OddDto> result = new ArrayList<>();
        for (OddDto odd : betType.getOdds()) {
            if (odd.isOpen()) result.add(odd);
        }
        Collections.sort(result, (one, two) -> {
            int line = safe(one.getLine()).compareTo(safe(two.getLine()));
            if (line != 0) return line;
            int row = integer(one.getRowOrder()) - integer(two.getRowOrder());
            if (row != 0) return row;
            return integer(one.getColumnOrder()) - integer(two.getColumnOrder());
        });
        return result;
    }

    /**
     * Buckets odds by line, with a null line counted as "". LinkedHashMap keeps lines in
     * first-seen order, so groups follow the sorted input, and each group keeps its odds in input
     * order.
     */
    private static Map<String, List<OddDto>> groupByLine(List<OddDto> odds) {
        Map<String, List<OddDto>> result = new LinkedHashMap<>();
        for (OddDto odd : odds) {
            String line = safe(odd.getLine());
            List<OddDto> group = result.get(line);
            if (group == null) {
                group = new ArrayList<>();
                result.put(line, group);
            }
            group.add(odd);
        }
        return result;
    }

    /**
     * Only the parent fragment is consulted, so this returns null when the dialog is shown from an
     * activity or the parent does not implement Listener.
     */
    private Listener listener() {
        return getParentFragment() instanceof Listener
                ? (Listener) getParentFragment()
                : null;
    }

    /**
     * At density 1.5, dp(5) is 7.5 and rounds to 8 pixels.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static int integer(Integer value) {
        return value == null ? Integer.MAX_VALUE / 2 : value;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
