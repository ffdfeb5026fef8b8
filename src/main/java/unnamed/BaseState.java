package unnamed;

/**
 * The common part of a server reply that is read into a model: whether it succeeded and, if not,
 * its error; on success an optional message.
 */
public class BaseState {
    private boolean success;
    private String error;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
