package unnamed;

import android.content.Context;

import in.ludo.supreme.R;

/**
 * Shows the details of one wallet transaction (the one a helpdesk ticket is about): its id, type,
 * amount, status, gateway or transfer mode, and date; OK closes it.
 */
public class TransactionDialog extends AlertDialogBuilder {
    private final Context context;

    public TransactionDialog(Context context) {
        super(context, 0);
        this.context = context;
        setTitle(context.getString(R.string.transaction_details));
        setPositiveButton(context.getString(R.string.ok), AlertDialogBuilder::dismiss);
    }

    public TransactionDialog setTransaction(Transaction transaction) {
        StringBuilder text = new StringBuilder();
        text.append(context.getString(R.string.transaction_id, String.valueOf(transaction.getTid())));
        text.append('\n').append(context.getString(R.string.transaction_type, String.valueOf(transaction.getType())));
        text.append('\n').append(context.getString(R.string.transaction_amount, AppSession.getInstance().formatAmount(transaction.getAmount())));
        text.append('\n').append(context.getString(R.string.transaction_status, String.valueOf(transaction.getStatus())));
        if (transaction.getMode() != null) {
            text.append('\n').append(context.getString(R.string.transaction_mode, transaction.getMode()));
        }
        text.append('\n').append(context.getString(R.string.transaction_date, ConfigUtils.formatDate(transaction.getCreatedAt())));
        setMessage(text.toString());
        return this;
    }
}
