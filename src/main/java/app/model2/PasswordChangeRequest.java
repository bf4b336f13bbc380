/*
 * Request model pairing a member number (default 0) with old and new password strings, both empty
 * by default.
 */
package app.model2;

import app.util.KeyValue;

public class PasswordChangeRequest extends ReflectiveModel {

    public KeyValue<String, Integer> userIdx = new KeyValue<>("userIdx", 0);

    public KeyValue<String, String> oldPwd = new KeyValue<>("oldPwd", "");

    public KeyValue<String, String> newPwd = new KeyValue<>("newPwd", "");
}
