package unnamed;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * A value that is worked out later, at most once per observe: the voice assistant's database reads
 * return one. runOn picks the thread the work runs on, deliverOn the thread the result arrives on.
 * A result of null counts as no value (onComplete). Built on an RxJava Maybe.
 */
public final class AsyncValue<T> {

    private final Maybe<T> source;

    private AsyncValue(Maybe<T> source) {
        this.source = source;
    }

    /** The value that work returns when the AsyncValue is observed. */
    public static <T> AsyncValue<T> fromCallable(Callable<? extends T> work) {
        return new AsyncValue<>(Maybe.fromCallable(work));
    }

    public AsyncValue<T> runOn(Scheduler scheduler) {
        return new AsyncValue<>(source.subscribeOn(scheduler));
    }

    public AsyncValue<T> deliverOn(Scheduler scheduler) {
        return new AsyncValue<>(source.observeOn(scheduler));
    }

    public void observe(ValueObserver<? super T> observer) {
        source.subscribe(observer);
    }

    /** Only the value is handled; an error is dropped to RxJava's global error handler. */
    public void observe(Consumer<? super T> onValue) {
        source.subscribe(onValue);
    }

    public void observe(Consumer<? super T> onValue, Consumer<? super Throwable> onError) {
        source.subscribe(onValue, onError);
    }
}
