package com.torlevia.brandpos.lotto.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.torlevia.brandpos.R;

import java.util.Set;

/**
 * Button adapter for the main and bonus number grids; numbers 1..max are
 * rendered directly as buttons.
 * Selection state is bound from outside (the fragment owns the sets).
 */
public final class LottoNumberAdapter extends BaseAdapter {

    /** Fired when a number button is clicked. */
    public interface Listener {
        void onNumberClicked(int number);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final Listener listener;
    /**
     * Grid size and a live reference to the fragment's selection set. Changes to the set show only
     * after the next bind.
     */
    private int max;
    private Set<Integer> selected;

    public LottoNumberAdapter(@NonNull Context context, @NonNull Listener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /** Binds the grid size and the live selection set, then redraws. */
    public void bind(int count, @NonNull Set<Integer> selection) {
        // Negative counts clamp to an empty grid.
        this.max = Math.max(0, count);
        this.selected = selection;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return max;
    }

    @Override
    public Integer getItem(int position) {
        // Position 0 is number 1, and ids equal the numbers; e.g. position 4 is 5.
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Button button;
        // Reuses a recycled view only when it is a Button.
        if (convertView instanceof Button) {
            button = (Button) convertView;
        } else {
            button = (Button) inflater.inflate(R.layout.item_lotto_number, parent, false);
        }
        final int number = position + 1;
        // Before the first bind nothing is highlighted.
        boolean isSelected = selected != null && selected.contains(number);
        button.setText(String.valueOf(number));
        button.setBackgroundColor(ContextCompat.getColor(context,
                isSelected ? R.color.colorOddSelected : R.color.colorOdd));
        // Reset on every bind because a recycled button may have shown another number.
        button.setOnClickListener(v -> listener.onNumberClicked(number));
        return button;
    }
}
