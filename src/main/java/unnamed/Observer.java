/*
 * Receives a stream of items through onNext and an end signal through onComplete.
 */
package unnamed;

public interface Observer<T> {

    void onNext(T item);

    void onComplete();

}
