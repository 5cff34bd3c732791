/*
 * Shows a pool's events in a list, one row per event with its league, its teams and one button per
 * odd. A button is coloured as selected when the shared JackpotSlip reports that odd as picked.
 * The adapter only reads the slip. A click is passed to the Listener, and in this program the
 * fragment toggles the slip and, on its change callback, calls notifyDataSetChanged so the rows
 * are rebound and recoloured.
 */
package com.torlevia.brandpos.jackpot.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.jackpot.data.model.PoolEventDto;
import com.torlevia.brandpos.jackpot.data.model.PoolOddDto;
import com.torlevia.brandpos.jackpot.domain.JackpotSlip;

import java.util.ArrayList;
import java.util.List;

public final class JackpotEventAdapter extends BaseAdapter {

    /**
     * Receives the event and odd of a clicked odd button.
     */
    public interface Listener {
        void onOddClicked(PoolEventDto event, PoolOddDto odd);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final JackpotSlip slip;
    private final Listener listener;
    private final List<PoolEventDto> events = new ArrayList<>();

    public JackpotEventAdapter(Context context, JackpotSlip slip, Listener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.slip = slip;
        this.listener = listener;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen until the next submit. Passing null makes addAll throw.
     */
    public void submitList(List<PoolEventDto> next) {
        events.clear();
        events.addAll(next);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public PoolEventDto getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An event without an id falls back to its row index as its item id.
        Long id = getItem(position).getEventId();
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_jackpot_event, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        PoolEventDto event = getItem(position);
        holder.meta.setText(event.getLeagueName() != null ? event.getLeagueName() : "");
        holder.teams.setText(safe(event.getHomeTeamName()) + "  —  " + safe(event.getAwayTeamName()));
        // Rows are recycled, so the odd buttons from the event last bound to this row must be
        // removed first, or they would pile up on each bind.
        holder.odds.removeAllViews();

        // A cancelled event gets one disabled button and no odd buttons, so none of its odds can
        // be clicked from here.
        if (event.isCancelled()) {
            Button btn = new Button(context);
            btn.setText(R.string.jackpot_cancelled);
            btn.setEnabled(false);
            holder.odds.addView(btn);
            return convertView;
        }

        for (PoolOddDto odd : event.getOdds()) {
            Button btn = new Button(context);
            btn.setText(odd.label());
            // The selection is read at bind time, so a colour only changes when the list is
            // redrawn after the slip changes.
            boolean selected = slip.isSelected(event, odd);
            btn.setBackgroundColor(ContextCompat.getColor(
                    context,
                    selected ? R.color.colorOddSelected : R.color.colorOdd));
            // The lambda captures this row's event and odd; buttons are rebuilt on every bind, so
            // a recycled row never keeps an old target.
            btn.setOnClickListener(v -> listener.onOddClicked(event, odd));
            // Each odd button is 56 by 48 dp with a 3 dp left gap, converted to pixels for the
            // current screen.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(56), dp(48));
            lp.setMargins(dp(3), 0, 0, 0);
            holder.odds.addView(btn, lp);
        }
        return convertView;
    }

    /**
     * Scales dp by the display density and rounds to the nearest pixel. For example, 56 dp at
     * density 2.0 gives 112 px, and 3 dp at density 1.5 gives 4.5, which rounds to 5.
     */
    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static String safe(String value) {
        return value != null ? value : "";
    }

    /**
     * Caches the row's views in the view tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static final class Holder {
        final TextView meta;
        final TextView teams;
        final LinearLayout odds;

        Holder(View view) {
            meta = view.findViewById(R.id.textPoolEventMeta);
            teams = view.findViewById(R.id.textPoolEventTeams);
            odds = view.findViewById(R.id.layoutPoolOdds);
        }
    }
}
