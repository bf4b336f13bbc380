/*
 * Request model with subject and content strings, each keyed by its own name and empty by default.
 */
package app.model2;

import app.util.KeyValue;

public class InquiryRequest extends ReflectiveModel {
    public KeyValue<String, String> subject = new KeyValue<>("subject", "");

    public KeyValue<String, String> content = new KeyValue<>("content", "");
}
