/*
 * Shows the filtered lotto games as rows, each with a title and a meta line built from the pick
 * count, the number range and the next draw's date and jackpot. The fragment replaces the content
 * through submitList, and a tap on a row hands that game back through the listener.
 */
package com.torlevia.brandpos.lotto.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.lotto.data.model.DrawDto;
import com.torlevia.brandpos.lotto.data.model.LottoTypeDto;

import java.util.ArrayList;
import java.util.List;

/** Adapter for the active lotto games list. */
public final class LottoProductAdapter extends BaseAdapter {

    /** Fired when a game row is clicked. */
    public interface Listener {
        void onProductClicked(@NonNull LottoTypeDto type);
    }

    /**
     * The adapter keeps its own copy, so later changes to the caller's list only show after
     * another submitList.
     */
    private final List<LottoTypeDto> products = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Listener listener;

    public LottoProductAdapter(@NonNull Context context, @NonNull Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void submitList(@NonNull List<LottoTypeDto> list) {
        products.clear();
        products.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public LottoTypeDto getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The game id is used when present; otherwise the row position serves as the id.
        Long id = getItem(position).getId();
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Rows are recycled, and the holder caches the two text views so lookups happen once per
        // inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lotto_product, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        LottoTypeDto product = getItem(position);
        holder.title.setText(product.getName() != null ? product.getName() : "");

        DrawDto draw = product.nextDraw();
        String date = draw != null && draw.getDrawDate() != null ? draw.getDrawDate() : "";
        // A missing draw or jackpot shows "-". A 6-of-49 game with no draw reads "6 / 49  •    •
        // -".
        String jackpot = draw != null && draw.getJackpot() != null ? String.valueOf(draw.getJackpot()) : "-";
        holder.meta.setText(product.getSelectNumbers() + " / " + product.getMaxNumber()
                + "  •  " + date + "  •  " + jackpot);

        // The click listener is set again on every bind because a recycled row may have shown
        // another game.
        convertView.setOnClickListener(v -> listener.onProductClicked(product));
        return convertView;
    }

    private static final class Holder {
        final TextView title;
        final TextView meta;

        Holder(View view) {
            title = view.findViewById(R.id.textLottoTitle);
            meta = view.findViewById(R.id.textLottoMeta);
        }
    }
}
