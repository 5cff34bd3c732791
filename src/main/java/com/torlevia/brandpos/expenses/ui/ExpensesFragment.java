/*
 * Lists expenses and lets the user cancel one by tapping its row. The list reloads on every
 * resume. A tap opens a confirmation dialog whose positive button sends a cancel update and then
 * reloads the list. Every request goes through a private enqueue helper that tracks one current
 * call: it cancels the previous call and uses a generation counter so only the newest request's
 * callback runs. Destroying the view also bumps the counter, so late results never reach views
 * that are gone.
 */
package com.torlevia.brandpos.expenses.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlevia.brandpos.R;
import com.torlevia.brandpos.expenses.data.model.ExpenseDto;
import com.torlevia.brandpos.expenses.data.model.GetExpensesResponse;
import com.torlevia.brandpos.network.core.ApiCallback;
import com.torlevia.brandpos.network.core.ApiClient;
import com.torlevia.brandpos.network.core.ApiEnvelope;
import com.torlevia.brandpos.network.core.ApiExecutor;
import com.torlevia.brandpos.network.core.ApiResult;
import com.torlevia.brandpos.network.model.request.EmptyRequest;
import com.torlevia.brandpos.network.model.request.SaveExpenseRequest;
import com.torlevia.brandpos.network.service.ExpenseApiService;
import com.torlevia.brandpos.reports.ui.ReportRow;
import com.torlevia.brandpos.reports.ui.ReportRowAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ExpensesFragment extends Fragment {

    private final ExpenseApiService api = ApiClient.create(ExpenseApiService.class);
    /**
     * Mirrors the adapter rows by index, so a tapped position maps straight back to its
     * ExpenseDto. It is changed only in the same callback that submits the rows.
     */
    private final List<ExpenseDto> expenses = new ArrayList<>();
    private TextView status;
    private ReportRowAdapter adapter;
    private Call<?> call;
    /**
     * Incremented for each request and on view destruction. A callback runs only if the counter
     * still equals the value captured when its request started.
     */
    private long generation;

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
        // Same layout as the create screen, with its create panel hidden instead.
        view.findViewById(R.id.expenseCreatePanel).setVisibility(View.GONE);
        status = view.findViewById(R.id.textExpenseStatus);
        adapter = new ReportRowAdapter(requireContext());
        ListView list = view.findViewById(R.id.listExpenses);
        list.setAdapter(adapter);
        list.setOnItemClickListener(
                (parent, itemView, position, id) -> confirmCancel(position)
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onViewCreated refreshes the list each time the fragment
        // resumes.
        loadExpenses();
    }

    @Override
    public void onDestroyView() {
        // Bumping the counter first makes any callback still in flight fail its generation check,
        // even if cancel does not stop it.
        generation++;
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }

    private void loadExpenses() {
        enqueue(api.getExpenses(new EmptyRequest()), result -> {
            // On failure the previous rows stay in the adapter and the error is shown in the
            // status line.
            if (!result.isSuccess()) {
                status.setText(getString(R.string.report_error, result.errorMessage()));
                status.setVisibility(View.VISIBLE);
                return;
            }
            GetExpensesResponse response =
                    ((ApiResult.Success<GetExpensesResponse>) result).getData();
            // The expenses list is refilled before the rows are built, so index i in both lists
            // refers to the same expense.
            expenses.clear();
            expenses.addAll(response.getExpenses());
            List<ReportRow> rows = new ArrayList<>();
            for (ExpenseDto expense : expenses) {
                // Example: item "Fuel", status "New", units 2, amount 15.5 give the title "Fuel  •
                // New" and a detail line ending in "2 × 15.5"; the double is printed with Java's
                // default formatting.
                rows.add(new ReportRow(

                        expense.getItemName() + "  •  " + expense.getStatusName(),
                        expense.getCreatedDateTime() + "  •  " + expense.getDescription()
                                + "  •  " + expense.getUnits() + " × " + expense.getAmount()
                ));
            }

            adapter.submitList(rows);
            status.setText(rows.isEmpty()

                    ? getString(R.string.report_empty)
                    : ""
            );
            // The status line is visible only when there are no rows, where it carries the empty
            // message.
            status.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    private void confirmCancel(int position) {
        // Rejects any position outside the current expenses list before indexing into it.
        if (position < 0 || position >= expenses.size()) {
            return;
        }

        // Taken before the dialog opens, so the confirmation acts on this expense even if the list
        // reloads meanwhile.
        ExpenseDto expense = expenses.get(position);

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.expense_cancel_title)
                .setMessage(R.string.expense_cancel_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.expense_cancel, (dialog, which) -> {
                    setBusy(true);
                    // The cancel is sent as an update of the chosen id, with an empty string and
                    // the literal "CANCEL".
                    enqueue(api.saveExpense(SaveExpenseRequest.update(
                            expense.getId(),
                            "",
                            "CANCEL"

                    )), result -> {
                        setBusy(false);
                        if (!result.isSuccess()) {
                            toastMessage(result.errorMessage());
                        }
                        // Reloads whether or not the cancel succeeded, so the rows reflect the
                        // server's current state.
                        loadExpenses();
                    });
                })
                .show();
    }

    /**
     * Starting any request here cancels whichever one is still pending, whether it is a load or a
     * cancel.
     */
    private <T extends ApiEnvelope> void enqueue(Call<T> next, ApiCallback<T> callback) {
        // Example: two loads start with generations 3 and 4. When the first one answers, 3 != 4,
        // so its callback is skipped.
        final long requestGeneration = ++generation;
        if (call != null) {
            call.cancel();
        }
        call = next;

        ApiExecutor.enqueue(next, result -> {
            // The isAdded check also drops results that arrive while the fragment is detached.
            if (requestGeneration != generation || !isAdded()) {
                return;
            }

            // Cleared only for the current request, so onDestroyView does not cancel a call that
            // has already finished.
            call = null;
            callback.onResult(result);
        });
    }

    /**
     * Only shows the loading text. Passing false does nothing, and the next load rewrites the
     * status.
     */
    private void setBusy(boolean busy) {
        if (status != null && busy) {
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.report_loading);
        }
    }

    /**
     * Checks isAdded because requireContext and getString throw when the fragment is not attached.
     */
    private void toastMessage(String message) {
        if (isAdded()) {
            Toast.makeText(
                    requireContext(),
                    getString(R.string.report_error, message),
                    Toast.LENGTH_LONG
            ).show();
        }
    }
}
