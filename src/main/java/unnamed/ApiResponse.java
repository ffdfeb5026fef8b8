package unnamed;

import com.google.gson.JsonObject;

/**
 * A server reply. The REST calls get the body {"response": {...}} and read its response object;
 * screens that hold such a response object as text parse it into this class too and read its
 * success flag, message, error and nudge.
 */
public class ApiResponse {
    public JsonObject response;

    private boolean success;
    private String message;
    private String error;
    private Nudge nudge;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    public Nudge getNudge() {
        return nudge;
    }

    @Override
    public String toString() {
        return response != null ? "{\"response\":" + response + "}" : "{\"success\":" + success + ",\"message\":" + message + ",\"error\":" + error + "}";
    }
}
