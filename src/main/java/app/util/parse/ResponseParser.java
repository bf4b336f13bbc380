/*
 * Turns decrypted reply bytes into a ParamMap in one step; the private constructor makes parse the
 * only way to get an instance.
 */
package app.util.parse;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import app.api.AppConstants;
import app.util.param.ParamMap;

/**
 * Reads a decrypted reply (JSON text in AppConstants.getCharset()) into a ParamMap.
 */
public class ResponseParser {
    private final ParamMap params;

    private ResponseParser(ParamMap params) {
        this.params = params;
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public static ResponseParser parse(byte[] content) throws JSONException {
        // The bytes are read in the charset from AppConstants, UTF-8; text that is not a JSON
        // object, including an array, makes JSONObject throw.
        String text = new String(content, Charset.forName(AppConstants.getCharset()));
        return new ResponseParser(new ParamMap(new JSONObject(text)));
    }

    /**
     * The whole packet, with its "header" and "body".
     */
    public ParamMap getParams() {
        return params;
    }
}
