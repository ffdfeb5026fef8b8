/*
 * Turns one JSON object into a ParsedItem within a given parse context.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonItemParser {
    ParsedItem parse(ParseContext context, JSONObject object) throws JSONException;
}
