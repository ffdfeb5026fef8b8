package in.ludo.supreme;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.ClickTracker;
import unnamed.ConfigUtils;
import unnamed.EmitManager;
import unnamed.ErrorReporter;
import unnamed.LoaderDialog;
import unnamed.SocketConnectionManager;
import unnamed.Transaction;
import unnamed.TransactionDialog;

/**
 * The wallet's passbook: the user's transactions, newest first, as GET_PASSBOOK returns them
 * (what 2602), each with its type, mode, date, amount and status. Tapping one shows its details.
 */
public class ActivityTransactionHistory extends BaseActivityCompat {

    public Handler messageHandler;
    public LoaderDialog loader;
    public TextView emptyText;
    public final List<Transaction> transactions = new ArrayList<>();
    public final TransactionsAdapter adapter = new TransactionsAdapter();

    @Override
    public int getLayoutId() {
        return R.layout.activity_transaction_history;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.titleText)).setText(getString(R.string.transaction_history));
        findViewById(R.id.backButton).setOnClickListener(v -> {
            ClickTracker.trackClick();
            closeScreen();
        });
        emptyText = findViewById(R.id.transactionsEmptyText);
        RecyclerView list = findViewById(R.id.transactionsList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        loader = new LoaderDialog(this);
        messageHandler = new Handler(message -> {
            if (message.what == 2602) {
                loader.hide(0);
                showTransactions(message.obj.toString());
            }
            return false;
        });
        loader.show(getString(R.string.loading_text));
        EmitManager.emit(new JSONObject(), "GET_PASSBOOK");
    }

    @Override
    public void onResume() {
        super.onResume();
        SocketConnectionManager.setHandler(messageHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.release();
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    /** Fills the list from the passbook reply, or toasts its error. */
    public void showTransactions(String reply) {
        try {
            JsonObject response = JsonParser.parseString(reply).getAsJsonObject();
            if (!response.has("success") || !response.get("success").getAsBoolean()) {
                Toast.makeText(this, response.has("error") ? response.get("error").getAsString() : getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            transactions.clear();
            if (response.has("transactions")) {
                transactions.addAll(Arrays.asList(AppConfig.gson.fromJson(response.get("transactions"), Transaction[].class)));
            }
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            ErrorReporter.logException(e);
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /** One row per transaction. */
    public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.Row> {

        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Row row, int position) {
            Transaction transaction = transactions.get(position);
            String mode = transaction.getMode();
            row.typeText.setText(mode == null ? transaction.getType() : transaction.getType() + " \u00b7 " + mode);
            row.dateText.setText(ConfigUtils.formatDate(transaction.getCreatedAt()));
            row.amountText.setText(AppSession.getInstance().formatAmount(transaction.getAmount()));
            row.statusText.setText(transaction.getStatus());
            row.itemView.setOnClickListener(v -> {
                ClickTracker.trackClick();
                new TransactionDialog(ActivityTransactionHistory.this).setTransaction(transaction).show();
            });
        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }

        public class Row extends RecyclerView.ViewHolder {
            final TextView typeText;
            final TextView dateText;
            final TextView amountText;
            final TextView statusText;

            Row(View view) {
                super(view);
                typeText = view.findViewById(R.id.transactionType);
                dateText = view.findViewById(R.id.transactionDate);
                amountText = view.findViewById(R.id.transactionAmount);
                statusText = view.findViewById(R.id.transactionStatus);
            }
        }
    }
}
