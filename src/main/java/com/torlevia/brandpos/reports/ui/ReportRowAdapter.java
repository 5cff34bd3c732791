/*
 * Feeds a ListView from its own copy of ReportRow values. submitList replaces the whole copy, and
 * getView binds each row's title and meta into a recycled layout whose text views are cached in a
 * Holder.
 */
package com.torlevia.brandpos.reports.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torlevia.brandpos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for two-line report rows (title, meta), shown in the order given.
 * Rows set no click listeners, so the ListView's item clicks reach the screen.
 */
public final class ReportRowAdapter extends BaseAdapter {

    private final List<ReportRow> rows = new ArrayList<>();
    private final LayoutInflater inflater;

    public ReportRowAdapter(@NonNull Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given list, so later changes to the caller's list show only after another
     * submitList.
     */
    public void submitList(@NonNull List<ReportRow> list) {
        rows.clear();
        rows.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ReportRow getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Inflates only when there is no view to recycle; a recycled view carries its Holder as
        // tag, so findViewById runs once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_report_row, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ReportRow row = getItem(position);
        holder.title.setText(row.title);
        holder.meta.setText(row.meta);
        return convertView;
    }

    private static final class Holder {
        final TextView title;
        final TextView meta;

        Holder(View view) {
            title = view.findViewById(R.id.textReportRowTitle);
            meta = view.findViewById(R.id.textReportRowMeta);
        }
    }
}
