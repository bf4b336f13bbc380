/*
 * Wraps an org.json JSONObject for request and reply packets. Every write goes through put, which
 * turns JSONException into IllegalArgumentException. Nested maps and lists are stored as their
 * underlying JSON objects rather than copies, so later changes to them also show in this map.
 */
package app.util.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object of the packet. get gives null for an absent key or a JSON null; the typed
 * getters give the default then, and convert numbers and strings like org.json's opt methods.
 */
public class ParamMap {
    private final JSONObject json;

    public ParamMap() {
        this(new JSONObject());
    }

    /**
     * Wraps the given object without copying it.
     */
    public ParamMap(JSONObject json) {
        this.json = json;
    }

    /**
     * The value under key, or null when the key is absent or its value is JSON null.
     */
    public ParamValue get(String key) {
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return new ParamValue(value);
    }

    public String getString(String key, String defaultValue) {
        // Checking get first makes a JSON null return defaultValue, however optString itself
        // treats it.
        return get(key) == null ? defaultValue : json.optString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        // Conversion is left to org.json: a number-like string such as "12" becomes 12, and a
        // missing key or non-numeric value gives defaultValue.
        return json.optInt(key, defaultValue);
    }

    public double getDouble(String key, double defaultValue) {
        return json.optDouble(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, Integer value) {
        put(key, value);
    }

    public void putDouble(String key, Double value) {
        put(key, value);
    }

    public void putLong(String key, Long value) {
        put(key, value);
    }

    public void putBoolean(String key, Boolean value) {
        put(key, value);
    }

    public void putList(String key, ParamList value) {
        put(key, value.toJson());
    }

    public void putMap(String key, ParamMap value) {
        put(key, value.json);
    }

    JSONObject toJson() {
        return json;
    }

    private void put(String key, Object value) {
        try {
            // A null value removes the key instead of storing JSON null, and a non-finite number
            // such as Double.NaN makes JSONObject throw.
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The JSON text.
     */
    @Override
    public String toString() {
        return json.toString();
    }
}
