/*
 * Holds the sports filter buttons and the search box, and reports each change of filter or query,
 * with the section from its arguments, to the hosting activity when it implements FilterListener.
 * Filter and query survive recreation through the saved state and are dispatched once when the
 * view is created, so the listener starts in sync. The button of the active filter is disabled to
 * mark it.
 */
package com.torlevia.brandpos.sports.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.ui.MainSection;
import com.torlevia.brandpos.ui.MainSectionFragmentFactory;

public class SportsMenuBarFragment extends Fragment {
    private static final String ARG_SECTION = "section";
    private static final String STATE_FILTER = "sports_filter";
    private static final String STATE_QUERY = "sports_query";

    /**
     * SportsFragment reads these values in matches: LIVE keeps events with status 1 and PREMATCH
     * drops them.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_LIVE = 1;
    public static final int FILTER_PREMATCH = 2;

    private Button all;
    private Button live;
    private Button prematch;
    private int filter = FILTER_ALL;
    private String query = "";
    private MainSection section = MainSection.SPORTS;
    private MainSectionFragmentFactory.FilterListener listener;

    public static SportsMenuBarFragment newInstance(MainSection section) {
        SportsMenuBarFragment fragment = new SportsMenuBarFragment();
        Bundle arguments = new Bundle();
        // The section is stored by enum name and read back with valueOf in onViewCreated.
        arguments.putString(ARG_SECTION, section.name());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, dispatch does nothing.
        if (context instanceof MainSectionFragmentFactory.FilterListener) {
            listener = (MainSectionFragmentFactory.FilterListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sports_menu_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Falls back to SPORTS when the argument is missing.
            section = MainSection.valueOf(getArguments().getString(
                    ARG_SECTION, MainSection.SPORTS.name()));
        }
        if (savedInstanceState != null) {
            filter = savedInstanceState.getInt(STATE_FILTER, FILTER_ALL);
            query = savedInstanceState.getString(STATE_QUERY, "");
        }
        all = view.findViewById(R.id.buttonFilterAll);
        live = view.findViewById(R.id.buttonFilterLive);
        prematch = view.findViewById(R.id.buttonFilterPrematch);
        EditText search = view.findViewById(R.id.inputSportsSearch);
        // The text is set before the watcher is added, so restoring it triggers no dispatch; the
        // explicit dispatch below reports it instead.
        search.setText(query);

        all.setOnClickListener(v -> setFilter(FILTER_ALL));
        live.setOnClickListener(v -> setFilter(FILTER_LIVE));
        prematch.setOnClickListener(v -> setFilter(FILTER_PREMATCH));
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The raw text is sent on every keystroke; the receiver trims it.
                query = s.toString();
                dispatch();
            }
            @Override public void afterTextChanged(Editable s) { }
        });
        updateButtons();
        dispatch();
    }

    private void setFilter(int nextFilter) {
        filter = nextFilter;
        updateButtons();
        dispatch();
    }

    private void updateButtons() {
        // Buttons are null before the view exists.
        if (all == null) return;
        all.setEnabled(filter != FILTER_ALL);
        live.setEnabled(filter != FILTER_LIVE);
        prematch.setEnabled(filter != FILTER_PREMATCH);
    }

    private void dispatch() {
        if (listener != null) listener.onSectionFilterChanged(section, filter, query);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_FILTER, filter);
        outState.putString(STATE_QUERY, query);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        // Clearing the listener stops dispatch after the fragment leaves its host.
        listener = null;
        super.onDetach();
    }
}
