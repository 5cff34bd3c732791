/*
 * Lists the slip's lines as numbered rows with a remove button each. The adapter keeps its own
 * copy of the lines, which the fragment refreshes through submitList after slip changes. Remove
 * taps report the row position, which the fragment passes on as the slip index.
 */
package com.torlevia.brandpos.lotto.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.lotto.domain.LottoSlip;

import java.util.ArrayList;
import java.util.List;

/** Adapter for the slip: numbered lines with remove buttons. */
public final class LottoSlipAdapter extends BaseAdapter {

    /** Fired when a line's remove button is clicked. */
    public interface Listener {
        void onRemoveLine(int index);
    }

    private final List<LottoSlip.Line> lines = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Listener listener;

    public LottoSlipAdapter(@NonNull Context context, @NonNull Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void submitList(@NonNull List<LottoSlip.Line> list) {
        lines.clear();
        // The copy is what the rows show, so changes to the slip only appear after the next
        // submitList.
        lines.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public LottoSlip.Line getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Lines carry no id of their own, so the position serves as one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lotto_slip, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Numbering is 1-based, so the second line reads "2.  " followed by its display text.
        holder.line.setText((position + 1) + ".  " + getItem(position).display());
        // The position is captured when the row is bound. It stays correct only while every change
        // to the lines is followed by a new submitList, which rebinds all rows.
        holder.remove.setOnClickListener(v -> listener.onRemoveLine(position));
        return convertView;
    }

    private static final class Holder {
        final TextView line;
        final Button remove;

        Holder(View view) {
            line = view.findViewById(R.id.textLottoSlipLine);
            remove = view.findViewById(R.id.buttonLottoRemove);
        }
    }
}
