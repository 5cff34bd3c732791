/*
 * Gives the host activity a single button to restore the last stored bet. onAttach requires the
 * host to implement Listener and throws IllegalStateException otherwise. When the view is created,
 * LastBetStore.hasLastBet decides the status text and whether the button is enabled. A tap calls
 * LastBetStore.requestRestore and then notifies the host.
 */
package com.torlevia.brandpos.actions.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.sports.data.LastBetStore;

/** Asks the host activity to restore the last stored bet. */
public final class LastBetFragment extends Fragment {
    /**
     * Implemented by the host activity, which carries out the restore when it is told.
     */
    public interface Listener {
        void onRestoreLastBet();
    }

    private Listener listener;
    private TextView status;
    private Button restore;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof Listener)) {
            throw new IllegalStateException("Host activity must implement LastBetFragment.Listener");
        }
        listener = (Listener) context;
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_action_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        status = view.findViewById(R.id.textActionStatus);
        restore = view.findViewById(R.id.buttonActionPrimary);

        view.findViewById(R.id.inputActionOne).setVisibility(View.GONE);
        view.findViewById(R.id.inputActionTwo).setVisibility(View.GONE);
        view.findViewById(R.id.buttonActionSecondary).setVisibility(View.GONE);

        // Availability is read once, when the view is created; it is not checked again while the
        // view is shown.
        boolean available = LastBetStore.hasLastBet(requireContext());
        status.setText(available ? R.string.last_bet_available : R.string.last_bet_empty);
        restore.setText(R.string.last_bet_restore);
        restore.setEnabled(available);
        restore.setOnClickListener(button -> {
            // The store gets the request before the host is notified; keep this order if the host
            // reads the store when notified.
            LastBetStore.requestRestore(requireContext());
            listener.onRestoreLastBet();
        });
    }

    @Override
    public void onDetach() {
        // Dropping the reference on detach keeps the fragment from holding on to the activity.
        listener = null;
        super.onDetach();
    }
}
