/*
 * Shows a placeholder screen saying a product is unavailable. newInstance stores a string resource
 * id in the arguments, onCreateView reuses the generic action-form layout, and onViewCreated puts
 * that title into the status text and hides the form's two inputs and two buttons.
 */
package com.torlevia.brandpos.products.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;

public final class UnavailableProductFragment extends Fragment {
    private static final String ARG_TITLE = "title";

    /**
     * The id must name a string resource; it is only resolved in onViewCreated, so a bad id fails
     * there and not here.
     */
    public static UnavailableProductFragment newInstance(@StringRes int title) {
        UnavailableProductFragment fragment = new UnavailableProductFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_action_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        int title = requireArguments().getInt(ARG_TITLE);
        TextView status = view.findViewById(R.id.textActionStatus);
        // The title is resolved first and becomes the format argument of
        // product_reference_unavailable.
        status.setText(getString(R.string.product_reference_unavailable, getString(title)));
        // Hiding all four form controls leaves the status text as the only visible content of the
        // shared layout.
        view.findViewById(R.id.inputActionOne).setVisibility(View.GONE);
        view.findViewById(R.id.inputActionTwo).setVisibility(View.GONE);
        view.findViewById(R.id.buttonActionPrimary).setVisibility(View.GONE);
        view.findViewById(R.id.buttonActionSecondary).setVisibility(View.GONE);
    }
}
