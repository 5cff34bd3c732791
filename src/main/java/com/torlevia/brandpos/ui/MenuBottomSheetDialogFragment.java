/*
 * Shows the terminal's navigation menu as a bottom sheet that opens fully expanded, with one
 * column per section group, each holding a heading and a button for every section in that group.
 * The section passed to newInstance travels through the argument bundle to onCreate, where it
 * decides which button is drawn highlighted. Clicks go to the host activity, which must implement
 * MenuListener: onAttach stores it, the section and logout handlers call it and then dismiss the
 * sheet, and onDetach clears it.
 */
package com.torlevia.brandpos.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torlevia.brandpos.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MenuBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "terminal_menu";

    private static final String ARG_SELECTED_SECTION = "selected_section";

    /**
     * Callbacks the host activity receives; the sheet dismisses itself right after each one.
     */
    public interface MenuListener {
        void onMenuSelected(MainSection section);

        void onLogoutSelected();
    }

    /**
     * Section drawn highlighted; stays SPORTS when arguments are missing or name an unknown
     * constant.
     */
    private MainSection selectedSection = MainSection.SPORTS;
    private MenuListener listener;

    /**
     * Stores the section by enum name, so onCreate has to parse it back with valueOf; a null
     * section throws here on name().
     */
    public static MenuBottomSheetDialogFragment newInstance(MainSection selectedSection) {
        MenuBottomSheetDialogFragment fragment = new MenuBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SELECTED_SECTION, selectedSection.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here lets the click handlers call listener without null checks while the
        // fragment is attached.
        if (!(context instanceof MenuListener)) {
            throw new IllegalStateException("Host activity must implement MenuListener");
        }
        listener = (MenuListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key falls back to SPORTS, and a name that matches no constant is caught
            // below and also maps to SPORTS.
            String name = args.getString(ARG_SELECTED_SECTION, MainSection.SPORTS.name());
            try {
                selectedSection = MainSection.valueOf(name);
            } catch (IllegalArgumentException ignored) {
                selectedSection = MainSection.SPORTS;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // menuColumns is cast to LinearLayout by the generic findViewById; buildMenu adds one
        // weighted column per group to it.
        buildMenu(view.findViewById(R.id.menuColumns));
        view.findViewById(R.id.buttonMenuLogout).setOnClickListener(v -> {
            listener.onLogoutSelected();
            dismiss();
        });
    }

    /**
     * Buckets sections by group in two passes: first an empty list for every Group, so a group
     * without sections still gets a column holding only its heading, then each section in enum
     * declaration order. Columns follow Group declaration order; e.g. if sections A, B, C are
     * declared in that order and A and C share a group, that column lists A then C.
     */
    private void buildMenu(LinearLayout columns) {
        Map<MainSection.Group, List<MainSection>> groupedSections = new EnumMap<>(MainSection.Group.class);
        for (MainSection.Group group : MainSection.Group.values()) {
            groupedSections.put(group, new ArrayList<>());
        }
        for (MainSection section : MainSection.values()) {
            List<MainSection> sections = groupedSections.get(section.getGroup());
            // Null only if getGroup returns null, since every Group was pre-filled above; such a
            // section gets no button.
            if (sections != null) {
                sections.add(section);
            }
        }

        for (MainSection.Group group : MainSection.Group.values()) {
            LinearLayout column = new LinearLayout(requireContext());
            column.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 splits the row equally, so three groups get a third of the
            // width each.
            column.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            // Inflated against column only so its layout attributes resolve; attachToRoot is false
            // because addView with cellParams adds it.
            TextView heading = (TextView) LayoutInflater.from(requireContext())
                    .inflate(R.layout.item_menu_heading, column, false);
            heading.setText(group.getTitleRes());
            column.addView(heading, cellParams());

            List<MainSection> sections = groupedSections.get(group);
            if (sections != null) {
                for (MainSection section : sections) {
                    column.addView(createMenuButton(section), cellParams());
                }
            }

            columns.addView(column);
        }
    }

    /**
     * Builds one section button, tinted with the accent colour when it is the selected section and
     * the primary colour otherwise, and wired to report the section and close the sheet.
     */
    private MaterialButton createMenuButton(MainSection section) {
        // With a null parent the layout's root layout attributes are not applied; buildMenu
        // supplies cellParams when adding the button.
        MaterialButton button = (MaterialButton) LayoutInflater.from(requireContext())
                .inflate(R.layout.item_menu_button, null, false);
        button.setText(section.getTitleRes());
        button.setIconResource(section.getIconRes());

        boolean selected = section == selectedSection;
        int backgroundColor = ContextCompat.getColor(requireContext(),
                selected ? R.color.colorAccent : R.color.colorPrimary);
        button.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        int foregroundColor = ContextCompat.getColor(requireContext(),
                selected ? R.color.colorTextOnInput : R.color.colorTextPrimary);
        button.setTextColor(foregroundColor);
        button.setIconTint(ColorStateList.valueOf(foregroundColor));

        button.setOnClickListener(v -> {
            listener.onMenuSelected(section);
            dismiss();
        });
        return button;
    }

    /**
     * Creates a new params object on every call so each cell gets its own instance: full column
     * width with menu_cell_margin on all four sides.
     */
    private LinearLayout.LayoutParams cellParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.menu_cell_margin);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog exists by then; skipping the collapsed state makes
        // the sheet open fully expanded and hide directly when dragged down.
        BottomSheetBehavior<FrameLayout> behavior =
                ((BottomSheetDialog) requireDialog()).getBehavior();
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onDetach() {
        // Dropped so the fragment keeps no reference to an activity it is no longer attached to.
        listener = null;
        super.onDetach();
    }
}
