/*
 * Lists the jackpot pools, one row per game with its name and a meta line of sport, bet type,
 * event count and stake per line. Tapping a row passes that game to the Listener, which in this
 * program loads the pool's events. The fragment supplies rows already filtered to open pools that
 * match the search.
 */
package com.torlevia.brandpos.jackpot.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.jackpot.data.model.PoolGameDto;

import java.util.ArrayList;
import java.util.List;

public final class JackpotPoolAdapter extends BaseAdapter {

    public interface Listener {
        void onPoolClicked(PoolGameDto game);
    }

    private final LayoutInflater inflater;
    private final Listener listener;
    private final List<PoolGameDto> games = new ArrayList<>();

    public JackpotPoolAdapter(Context context, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Copies the given games into the adapter's own list and redraws. Passing null makes addAll
     * throw.
     */
    public void submitList(List<PoolGameDto> next) {
        games.clear();
        games.addAll(next);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public PoolGameDto getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A game without an id falls back to its row index as its item id.
        Long id = getItem(position).getId();
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_jackpot_pool, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        PoolGameDto game = getItem(position);
        holder.title.setText(game.getName() != null ? game.getName() : "");
        String sport = game.getSportTypeName() != null ? game.getSportTypeName() : "";
        String betType = game.getBetTypeName() != null ? game.getBetTypeName() : "";
        // A missing sport or bet type leaves an empty segment but keeps the separators. For
        // example, null sport, "1X2", 13 events and 50 per line give "  •  1X2  •  13 events  •
        // 50/line".
        holder.meta.setText(sport + "  •  " + betType + "  •  " + game.getEventCount() + " events  •  "
                + game.getBetAmountPerLine() + "/line");
        // The click target is reset on every bind, because a recycled row would otherwise open the
        // game it showed before.
        convertView.setOnClickListener(v -> listener.onPoolClicked(game));
        return convertView;
    }

    /**
     * Caches the row's two text views in the view tag, so lookups run once per inflated row.
     */
    private static final class Holder {
        final TextView title;
        final TextView meta;
        Holder(View view) {
            title = view.findViewById(R.id.textPoolTitle);
            meta = view.findViewById(R.id.textPoolMeta);
        }
    }
}
