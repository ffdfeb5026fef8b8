package unnamed;

/**
 * What screens observe of data fetched from the server: a Success with the data, or an Error with
 * the server's message when the fetch failed.
 */
public abstract class Resource<T> {

    private Resource() {
    }

    /** The data as the server last sent it. */
    public static final class Success<T> extends Resource<T> {
        private final T data;

        public Success(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    /** The fetch failed; message is the server's error text, possibly empty. */
    public static final class Error<T> extends Resource<T> {
        private final String message;

        public Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
