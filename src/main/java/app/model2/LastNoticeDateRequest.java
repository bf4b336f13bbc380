/*
 * Request model carrying one string under the key "lastNoticeDate", empty by default.
 */
package app.model2;

import app.util.KeyValue;

public class LastNoticeDateRequest extends ReflectiveModel {
    public KeyValue<String, String> lastNoticeDate = new KeyValue<>("lastNoticeDate", "");
}
