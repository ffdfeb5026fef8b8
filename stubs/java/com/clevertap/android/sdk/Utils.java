package com.clevertap.android.sdk;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the CleverTap SDK's Utils (not served here): turns a push payload's JSON text into
 * a Bundle of strings.
 */
public final class Utils {
    private Utils() {
    }

    public static Bundle stringToBundle(String content) throws JSONException {
        Bundle bundle = new Bundle();
        if (content == null) {
            return bundle;
        }
        JSONObject json = new JSONObject(content);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, json.getString(key));
        }
        return bundle;
    }
}
