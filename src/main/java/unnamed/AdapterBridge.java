/*
 * Turns an AdapterLoader that yields DelegateT into one that yields AdapterT. Each load result
 * from the wrapped loader is converted with the given function, and canLoad gives the same answer
 * as the wrapped loader.
 */
package unnamed;

import com.google.android.gms.common.util.VisibleForTesting;

public final class AdapterBridge<DelegateT, AdapterT> implements AdapterLoader<AdapterT> {
    public final Function<DelegateT, AdapterT> function;
    @VisibleForTesting
    public final AdapterLoader<DelegateT> delegate;

    public AdapterBridge(AdapterLoader<DelegateT> delegate, Function<DelegateT, AdapterT> function) {
        super();
        this.delegate = delegate;
        this.function = function;
    }

    @Override
    public final ListenableResult<AdapterT> load(TransactionInfo transaction, ResponseInfo response) {
        // The delegate is queried first, and its pending result is handed to
        // FutureHelper.transform with function and ExecutorPool.executor, so callers receive a new
        // ListenableResult rather than the delegate's own.
        return FutureHelper.transform(this.delegate.load(transaction, response), this.function, ExecutorPool.executor);
    }

    @Override
    public final boolean canLoad(TransactionInfo transaction, ResponseInfo response) {
        return this.delegate.canLoad(transaction, response);
    }
}
