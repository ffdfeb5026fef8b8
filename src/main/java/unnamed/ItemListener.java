/*
 * Callback pair, called with an item of type S when it is added or removed.
 */
package unnamed;

public interface ItemListener<S> {
    void onAdded(S item);

    void onRemoved(S item);
}
