/*
 * Keeps a single search field's text in query and reports it, with the section and a filter index
 * of 0, to the host when the host implements MainSectionFragmentFactory.FilterListener. The
 * section and hint resource come from the argument bundle, and the query is saved and restored
 * across recreation. Every text change dispatches, and onViewCreated dispatches once after filling
 * the field, so the host sees a restored query immediately.
 */
package com.torlevia.brandpos.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;

/**
 * Single-input search bar for a main-menu section.
 *
 * <p>The query is forwarded verbatim to the filter listener.</p>
 */
public class SearchMenuBarFragment extends Fragment {

    private static final String ARG_SECTION = "section";
    private static final String ARG_HINT = "hint";
    private static final String STATE_QUERY = "query";

    /**
     * Default used when arguments are absent or hold an unknown name.
     */
    private MainSection section = MainSection.JACKPOT;
    private MainSectionFragmentFactory.FilterListener listener;
    /**
     * Starts empty rather than null, and the restore below also falls back to an empty string.
     */
    private String query = "";

    public static SearchMenuBarFragment newInstance(MainSection section, int hintRes) {
        SearchMenuBarFragment fragment = new SearchMenuBarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION, section.name());
        args.putInt(ARG_HINT, hintRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainSectionFragmentFactory.FilterListener) {
            listener = (MainSectionFragmentFactory.FilterListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_menu_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Fallback hint when no arguments were supplied.
        int hintRes = R.string.jackpot_search_hint;
        if (args != null) {
            hintRes = args.getInt(ARG_HINT, hintRes);
            try {
                section = MainSection.valueOf(args.getString(ARG_SECTION, section.name()));
            } catch (IllegalArgumentException ignored) {
                // Keep default.
            }
        }

        if (savedInstanceState != null) {
            query = savedInstanceState.getString(STATE_QUERY, "");
        }

        EditText input = view.findViewById(R.id.inputSectionSearch);
        input.setHint(hintRes);
        // Set before the watcher is attached, so restoring the text fires no callback; the
        // explicit dispatch at the end reports it instead.
        input.setText(query);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Taken in onTextChanged with no debouncing, so every edit dispatches at once;
                // e.g. typing three characters sends three updates.
                query = s.toString();
                dispatch();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dispatch();
    }

    private void dispatch() {
        if (listener != null) {
            // The filter index is always 0 from this bar; only the query carries the choice.
            listener.onSectionFilterChanged(section, 0, query);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_QUERY, query);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        // Cleared so any later dispatch becomes a no-op instead of reaching a detached activity.
        listener = null;
        super.onDetach();
    }
}
