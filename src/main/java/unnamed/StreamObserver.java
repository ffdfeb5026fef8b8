package unnamed;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Receives the items of a remote fetch (onNext), then onComplete or onError. An RxJava Observer
 * whose subscription arrives as a CancelHandle.
 */
public abstract class StreamObserver<T> implements Observer<T> {

    public abstract void onSubscribe(CancelHandle handle);

    @Override
    public final void onSubscribe(Disposable disposable) {
        onSubscribe(disposable::dispose);
    }
}
