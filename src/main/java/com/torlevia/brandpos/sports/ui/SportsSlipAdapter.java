/*
 * Shows the betting slip selections in a list, one row per selection with the event, the chosen
 * odd and its price. submitList replaces the rows and refreshes the view. Each row's remove button
 * reports its selection's event id to the Listener given at construction.
 */
package com.torlevia.brandpos.sports.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.sports.domain.BettingSlip;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SportsSlipAdapter extends BaseAdapter {

    public interface Listener {
        void onRemoveSelection(long eventId);
    }

    private final LayoutInflater inflater;
    private final List<BettingSlip.Selection> selections = new ArrayList<>();
    private final Listener listener;

    public SportsSlipAdapter(Context context, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the passed list show
     * only after the next call.
     */
    public void submitList(List<BettingSlip.Selection> value) {
        selections.clear();
        selections.addAll(value);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return selections.size();
    }

    @Override
    public BettingSlip.Selection getItem(int position) {
        return selections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The event id serves as the row id.
        return getItem(position).getEventId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Rows are inflated once, and reused rows get their views back from the Holder stored in
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sports_slip, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        BettingSlip.Selection selection = getItem(position);
        holder.event.setText(selection.getGameNumber() + "  "
                + selection.getHome() + " — " + selection.getAway());
        holder.odd.setText(selection.getBetName() + ": "
                + selection.getOddName() + "  @ "
                + String.format(Locale.US, "%.2f", selection.getPrice()));
        // Set again on every bind, so a recycled row removes the selection it now shows and not
        // the one it showed before.
        holder.remove.setOnClickListener(ignored ->
                listener.onRemoveSelection(selection.getEventId()));
        return convertView;
    }

    private static final class Holder {
        final TextView event;
        final TextView odd;
        final Button remove;

        Holder(View view) {
            event = view.findViewById(R.id.textSlipEvent);
            odd = view.findViewById(R.id.textSlipOdd);
            remove = view.findViewById(R.id.buttonRemoveSelection);
        }
    }
}
