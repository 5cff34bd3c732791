/*
 * Holds one of three period buttons as the active filter index 0 to 2 and reports it, with the
 * section and an empty search query, to the host when the host implements
 * MainSectionFragmentFactory.FilterListener. The section and the three label resources arrive
 * through the argument bundle, and the chosen index survives recreation through the saved instance
 * state. Each click goes through setFilter, which stores the index, disables the chosen button and
 * dispatches; onViewCreated dispatches once too, so the host receives the current filter after
 * every view creation.
 */
package com.torlevia.brandpos.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;

/**
 * Three-button period filter for a main-menu section.
 *
 * <p>Only translates "which button is selected" into an integer index and forwards it.</p>
 */
public class PeriodMenuBarFragment extends Fragment {

    private static final String ARG_SECTION = "section";
    private static final String ARG_LABELS = "labels";
    private static final String STATE_FILTER = "filter";

    /**
     * Default used when arguments are missing or name no known section.
     */
    private MainSection section = MainSection.STATEMENTS;
    private MainSectionFragmentFactory.FilterListener listener;
    /**
     * Sized three to match the three label arguments and the three button ids.
     */
    private Button[] buttons = new Button[3];
    /**
     * Index of the selected button, 0 to 2; starts at 0 and is restored from STATE_FILTER.
     */
    private int filter;

    public static PeriodMenuBarFragment newInstance(MainSection section, int label0, int label1, int label2) {
        PeriodMenuBarFragment fragment = new PeriodMenuBarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION, section.name());
        args.putIntArray(ARG_LABELS, new int[]{label0, label1, label2});
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the menu sheet, a host without the interface is accepted; dispatch then does
        // nothing.
        if (context instanceof MainSectionFragmentFactory.FilterListener) {
            listener = (MainSectionFragmentFactory.FilterListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_period_menu_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Labels may be null or shorter than three; buttons without an entry keep the text from
        // the layout.
        int[] labels = args != null ? args.getIntArray(ARG_LABELS) : null;
        if (args != null) {
            try {
                section = MainSection.valueOf(args.getString(ARG_SECTION, section.name()));
            } catch (IllegalArgumentException ignored) {
                // Keep default.
            }
        }

        // Restored before updateButtons and dispatch, so a recreated bar reports the previously
        // chosen period instead of 0.
        if (savedInstanceState != null) {
            filter = savedInstanceState.getInt(STATE_FILTER, 0);
        }

        buttons[0] = view.findViewById(R.id.buttonPeriod0);
        buttons[1] = view.findViewById(R.id.buttonPeriod1);
        buttons[2] = view.findViewById(R.id.buttonPeriod2);

        for (int i = 0; i < 3; i++) {
            final int index = i;
            if (labels != null && i < labels.length) {
                buttons[i].setText(labels[i]);
            }
            // index is a final copy of i so each lambda captures its own button number.
            buttons[i].setOnClickListener(v -> setFilter(index));
        }

        updateButtons();
        dispatch();
    }

    private void setFilter(int newFilter) {
        filter = newFilter;
        updateButtons();
        dispatch();
    }

    private void updateButtons() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                // The selected button is disabled so it reads as chosen and can't be clicked
                // again; e.g. filter 1 leaves buttons 0 and 2 enabled.
                buttons[i].setEnabled(filter != i);
            }
        }
    }

    private void dispatch() {
        if (listener != null) {
            // The search query is always empty from this bar; only the index carries the choice.
            listener.onSectionFilterChanged(section, filter, "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_FILTER, filter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        // Cleared so any later dispatch becomes a no-op instead of reaching a detached activity.
        listener = null;
        super.onDetach();
    }
}
