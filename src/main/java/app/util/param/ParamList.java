/*
 * Wraps an org.json JSONArray so packet code can read elements as ParamValue and append ParamMap
 * objects.
 */
package app.util.param;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array of the packet.
 */
public class ParamList {
    private final JSONArray json;

    public ParamList() {
        this(new JSONArray());
    }

    /**
     * The wrapped array is shared, not copied, so a list from ParamValue.asList writes through to
     * the packet it came from.
     */
    ParamList(JSONArray json) {
        this.json = json;
    }

    public int size() {
        return json.length();
    }

    /**
     * The element at index, or null for a JSON null.
     */
    public ParamValue get(int index) {
        // opt also returns null for an index out of range, so a bad index gives null rather than
        // an exception.
        Object value = json.opt(index);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return new ParamValue(value);
    }

    public void add(ParamMap params) {
        json.put(params.toJson());
    }

    JSONArray toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
