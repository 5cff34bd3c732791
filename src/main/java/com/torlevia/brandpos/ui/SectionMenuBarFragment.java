/*
 * Shows a title bar naming one section and the group it belongs to, with the section read back
 * from the argument bundle as an enum name.
 */
package com.torlevia.brandpos.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;

public class SectionMenuBarFragment extends Fragment {

    private static final String ARG_SECTION = "section";

    public static SectionMenuBarFragment newInstance(MainSection section) {
        SectionMenuBarFragment fragment = new SectionMenuBarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION, section.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_section_menu_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both titles come from the same section, so the group label always matches the section
        // shown.
        MainSection section = getSection();
        ((TextView) view.findViewById(R.id.textMenuBarTitle)).setText(section.getTitleRes());
        ((TextView) view.findViewById(R.id.textMenuBarGroup)).setText(section.getGroup().getTitleRes());
    }

    /**
     * Parses the argument on every call; missing arguments, a missing key or an unknown name all
     * give SPORTS.
     */
    private MainSection getSection() {
        Bundle args = getArguments();
        if (args == null) {
            return MainSection.SPORTS;
        }
        try {
            return MainSection.valueOf(args.getString(ARG_SECTION, MainSection.SPORTS.name()));
        } catch (IllegalArgumentException ignored) {
            return MainSection.SPORTS;
        }
    }
}
