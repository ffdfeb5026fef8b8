package unnamed;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Receives the result of an AsyncValue: onSuccess with the value, onComplete when there is no
 * value, or onError. An RxJava MaybeObserver whose subscription arrives as a CancelHandle.
 */
public abstract class ValueObserver<T> implements MaybeObserver<T> {

    public abstract void onSubscribe(CancelHandle handle);

    @Override
    public final void onSubscribe(Disposable disposable) {
        onSubscribe(disposable::dispose);
    }
}
