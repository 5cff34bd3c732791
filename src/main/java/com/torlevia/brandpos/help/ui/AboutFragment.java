/*
 * Shows a read-only info panel built from the shared action form layout. The inputs and primary
 * button are hidden, and a single text view shows the OS release, build configuration values, and
 * the session's branch and terminal names. It sends no requests and keeps no state beyond the
 * inflated view.
 */
package com.torlevia.brandpos.help.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.BuildConfig;
import com.torlevia.brandpos.R;
import com.torlevia.brandpos.network.core.SessionManager;

/** Device and app details screen. */
public class AboutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_action_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.inputActionOne).setVisibility(View.GONE);
        view.findViewById(R.id.inputActionTwo).setVisibility(View.GONE);
        view.findViewById(R.id.buttonActionPrimary).setVisibility(View.GONE);
        TextView info = view.findViewById(R.id.textActionInfo);
        // Visibility is set explicitly rather than relying on the layout's default for this view.
        info.setVisibility(View.VISIBLE);

        SessionManager s = SessionManager.getInstance();
        // These arguments fill the placeholders of about_body in order, so reordering them changes
        // which value lands in each slot.
        info.setText(getString(
                R.string.about_body,
                Build.VERSION.RELEASE,
                BuildConfig.VERSION_NAME,
                BuildConfig.ENVIRONMENT_SETUP,
                BuildConfig.SERVER_HOST,
                s.getBranchName(),
                s.getTerminalName()
        ));

        ((TextView) view.findViewById(R.id.textActionStatus))
                .setText(R.string.menu_about);
    }
}
