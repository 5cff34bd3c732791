/*
 * Shows the slip's contents, one row per picked event with its teams, its chosen pick labels and a
 * remove button. The remove button passes the event id to the Listener and does not change the
 * slip itself. The fragment removes the event from the slip, which then reports the change, and
 * the fragment resubmits slip.getPicks() here, so the list always reflects the slip after each
 * change.
 */
package com.torlevia.brandpos.jackpot.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.jackpot.domain.JackpotSlip;

import java.util.ArrayList;
import java.util.List;

public final class JackpotSlipAdapter extends BaseAdapter {

    /**
     * Receives the id of the event whose picks should be dropped from the slip.
     */
    public interface Listener {
        void onRemoveEvent(long eventId);
    }

    private final LayoutInflater inflater;
    private final Listener listener;
    private final List<JackpotSlip.EventPicks> picks = new ArrayList<>();

    public JackpotSlipAdapter(Context context, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Copies the picks into the adapter's own list, so the slip can change without altering rows
     * until the next submit.
     */
    public void submitList(List<JackpotSlip.EventPicks> next) {
        picks.clear();
        picks.addAll(next);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return picks.size();
    }

    @Override
    public JackpotSlip.EventPicks getItem(int position) {
        return picks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The event id serves directly as the stable item id, since each event appears at most
        // once on the slip.
        return getItem(position).getEventId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_jackpot_slip, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        JackpotSlip.EventPicks item = getItem(position);
        holder.event.setText(item.getHome() + " — " + item.getAway());
        holder.odds.setText(item.labels());
        // The remove target is reset on every bind, because a recycled row would otherwise remove
        // the event it showed before.
        holder.remove.setOnClickListener(v -> listener.onRemoveEvent(item.getEventId()));
        return convertView;
    }

    /**
     * Caches the row's views in the view tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static final class Holder {
        final TextView event;
        final TextView odds;
        final Button remove;

        Holder(View view) {
            event = view.findViewById(R.id.textJackpotSlipEvent);
            odds = view.findViewById(R.id.textJackpotSlipOdds);
            remove = view.findViewById(R.id.buttonJackpotRemove);
        }
    }
}
