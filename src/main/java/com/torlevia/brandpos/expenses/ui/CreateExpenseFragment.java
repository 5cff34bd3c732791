/*
 * Screen for recording a new expense. It reuses the expenses layout with the list panel hidden and
 * fills a spinner with item options fetched when the view is created. The save button validates
 * the form before sending a create request. The spinner adapter is the only state shared between
 * loading and saving, and save reads whichever option is currently selected. The button is
 * disabled while a save is pending, and results that arrive after the fragment is no longer added
 * are dropped.
 */
package com.torlevia.brandpos.expenses.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.expenses.data.model.ExpenseItemOptionDto;
import com.torlevia.brandpos.expenses.data.model.GetExpensesItemsResponse;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.model.request.EmptyRequest;
import com.torlevia.brandpos.network.model.request.SaveExpenseRequest;
import com.torlevia.brandpos.network.service.ExpenseApiService;

import java.util.ArrayList;

public final class CreateExpenseFragment extends Fragment {

    private final ExpenseApiService api = ApiClient.create(ExpenseApiService.class);

    private TextView status;
    private Spinner spinner;
    private ArrayAdapter<ExpenseItemOptionDto> items;
    private Button save;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState

    ) {
        return inflater.inflate(R.layout.fragment_expenses, container, false);
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState

    ) {
        status = view.findViewById(R.id.textExpenseCreateStatus);
        spinner = view.findViewById(R.id.spinnerExpenseItem);
        save = view.findViewById(R.id.buttonExpenseSave);
        // The shared layout also holds the expense list, so it is hidden here to leave only the
        // create panel.
        view.findViewById(R.id.expenseListPanel).setVisibility(View.GONE);
        // Starts empty and is filled later by loadItems. ArrayAdapter renders each option through
        // its toString by default.
        items = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<>()

        );
        spinner.setAdapter(items);

        EditText description = view.findViewById(R.id.inputExpenseDescription);
        EditText units = view.findViewById(R.id.inputExpenseUnits);
        EditText amount = view.findViewById(R.id.inputExpenseAmount);
        // The three input fields are captured by the lambda rather than kept as fields, so save
        // reads their text at click time.
        save.setOnClickListener(v -> save(description, units, amount));
        loadItems();
    }

    private void loadItems() {
        status.setText(R.string.report_loading);
        ApiExecutor.enqueue(api.getExpensesItems(new EmptyRequest()), result -> {
            // The callback can arrive after the fragment is gone. getString and the view calls
            // below would then act on a detached fragment, so the result is discarded.
            if (!isAdded()) {
                return;
            }

            if (result.isSuccess()) {
                GetExpensesItemsResponse response

                        = ((ApiResult.Success<GetExpensesItemsResponse>) result).getData();
                // Clears the adapter before adding, so a repeated load replaces the options
                // instead of duplicating them.
                items.clear();
                items.addAll(response.getExpensesItems());
                items.notifyDataSetChanged();
                status.setText("");
            } else {
                status.setText(getString(R.string.report_error, result.errorMessage()));
            }
        });
    }

    private void save(EditText description, EditText units, EditText amount) {
        // getSelectedItem returns null while the adapter is empty, so the instanceof check also
        // covers items that have not loaded yet.
        ExpenseItemOptionDto item = spinner.getSelectedItem() instanceof ExpenseItemOptionDto

                ? (ExpenseItemOptionDto) spinner.getSelectedItem() : null;
        long unitCount;
        double amountValue;
        // Both fields must parse. Empty text, or "1.5" for units, throws NumberFormatException and
        // shows the same incomplete message as the checks below.
        try {
            unitCount = Long.parseLong(units.getText().toString().trim());
            amountValue = Double.parseDouble(amount.getText().toString().trim());
        } catch (NumberFormatException ignored) {
            status.setText(R.string.expense_incomplete);
            return;
        }

        // Example: units "2" and amount "0" both parse, but amountValue <= 0 rejects the form, so
        // nothing is sent. An option without an id is rejected here too, because its id goes into
        // the request.
        if (item == null
                || item.getId() == null
                || unitCount <= 0
                || amountValue <= 0) {
            status.setText(R.string.expense_incomplete);
            return;
        }

        // Disabling the button before enqueueing stops a second tap from sending the same expense
        // twice while this request is pending.
        save.setEnabled(false);
        status.setText(R.string.report_loading);
        ApiExecutor.enqueue(api.saveExpense(SaveExpenseRequest.create(
                item.getId(),
                description.getText().toString().trim(),
                unitCount,
                amountValue

        )), result -> {
            // The early return skips re-enabling the button; those views belong to a fragment that
            // is no longer added.
            if (!isAdded()) {
                return;
            }
            save.setEnabled(true);

            // On success the text fields are cleared but the spinner selection is kept, so the
            // next entry for the same item only needs new values.
            if (result.isSuccess()) {
                description.setText("");
                units.setText("");
                amount.setText("");
                status.setText("");

                Toast.makeText(requireContext(),

                        R.string.expense_saved,
                        Toast.LENGTH_LONG
                ).show();
            } else {
                status.setText(getString(R.string.report_error, result.errorMessage()));
            }
        });
    }
}
