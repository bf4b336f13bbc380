/*
 * Wraps one raw org.json value taken from a ParamMap or ParamList and lets the caller claim it as
 * an object or a list, throwing on a mismatch; scalars are read through toString.
 */
package app.util.param;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One value of a ParamMap or ParamList: an object, a list, or a scalar.
 */
public class ParamValue {
    private final Object value;

    /**
     * Created by ParamMap.get and ParamList.get, which never pass JSON null here.
     */
    ParamValue(Object value) {
        this.value = value;
    }

    /**
     * The value as an object; IllegalStateException when it is not one.
     */
    public ParamMap asMap() {
        if (value instanceof JSONObject) {
            return new ParamMap((JSONObject) value);
        }
        throw new IllegalStateException("not an object: " + value);
    }

    /**
     * The value as a list; IllegalStateException when it is not one.
     */
    public ParamList asList() {
        if (value instanceof JSONArray) {
            return new ParamList((JSONArray) value);
        }
        throw new IllegalStateException("not a list: " + value);
    }

    @Override
    public String toString() {
        // String.valueOf gives a number's text, such as 42 as "42", and a nested object or list as
        // its JSON text.
        return String.valueOf(value);
    }
}
