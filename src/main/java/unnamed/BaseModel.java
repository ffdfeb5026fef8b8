package unnamed;

/**
 * The part every server reply shares (read with Gson): whether the request succeeded and, when it
 * did not, the error text to show.
 */
public class BaseModel {
    public boolean success;
    public String error;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
