/*
 * Base list screen for reports. It inflates a list layout and shows the repository's row callbacks
 * through an adapter, a status text and a summary text. It reloads on every resume and on every
 * filter change. Subclasses supply load, which turns the current filter index into a repository
 * request. The filter is kept across recreation through the saved instance state. When the view is
 * destroyed, the listener is detached and the request cancelled.
 */
package com.torlevia.brandpos.reports.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.reports.data.ReportsRepository;
import com.torlevia.brandpos.ui.SectionFilterTarget;

import java.util.List;

public abstract class ReportListFragment extends Fragment implements ReportsRepository.Listener, SectionFilterTarget {

    /**
     * Each subclass's load talks only to this per-fragment repository.
     */
    final ReportsRepository repository = new ReportsRepository();
    private ReportRowAdapter adapter;
    private TextView status;
    private TextView summary;
    /**
     * Index of the selected section filter; it defaults to 0, and each subclass decides what 0, 1
     * and 2 mean.
     */
    private int filter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        status = view.findViewById(R.id.textReportStatus);
        summary = view.findViewById(R.id.textReportSummary);
        adapter = new ReportRowAdapter(requireContext());
        ((ListView) view.findViewById(R.id.listReportRows)).setAdapter(adapter);
        repository.setListener(this);
        // The filter is restored here, before onResume calls load, so a recreated screen reloads
        // with the filter the user last picked.
        if (savedInstanceState != null) filter = savedInstanceState.getInt("filter", 0);
    }

    @Override
    public void setFilter(int selectedFilter, String query) {
        filter = selectedFilter;
        // Before the fragment is attached, the value is only stored, and the next onResume loads
        // with it.
        if (isAdded()) load(filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        load(filter);
    }

    abstract void load(int filter);

    @Override
    public void onDestroyView() {
        // The listener is cleared before cancelling, so nothing reaches views that are being torn
        // down.
        repository.setListener(null);
        repository.cancel();
        super.onDestroyView();
    }

    @Override
    public void onReportRows(List<ReportRow> rows, String footer, String error, boolean loading) {
        // status is set only in onViewCreated, so callbacks arriving before the first view exists
        // are dropped.
        if (status == null) return;
        adapter.submitList(rows);
        // Precedence is error, then loading, then empty. For example, a loading update that
        // carries an error shows the error, and the status hides only for a finished, error-free,
        // non-empty result.
        if (error != null) {
            status.setVisibility(View.VISIBLE);
            status.setText(getString(R.string.report_error, error));
        } else if (loading) {
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.report_loading);
        } else if (rows.isEmpty()) {
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.report_empty);
        } else {
            status.setVisibility(View.GONE);
        }
        // The summary is hidden for a null or empty footer.
        if (footer == null || footer.isEmpty()) {
            summary.setVisibility(View.GONE);
        } else {
            summary.setVisibility(View.VISIBLE);
            summary.setText(footer);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("filter", filter);
        super.onSaveInstanceState(outState);
    }
}
