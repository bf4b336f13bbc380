// Stand-in for the unavailable Kakao SDK: only the members the app calls.
package com.kakao.sdk.link.model;

import android.content.Intent;

import java.util.Map;

/**
 * Result of a share: the intent to start, plus warning and argument messages.
 */
public class LinkResult {

    private final Intent intent;
    private final Map<String, String> warningMsg;
    private final Map<String, String> argumentMsg;

    public LinkResult(Intent intent, Map<String, String> warningMsg, Map<String, String> argumentMsg) {
        this.intent = intent;
        this.warningMsg = warningMsg;
        this.argumentMsg = argumentMsg;
    }

    public Intent getIntent() {
        return intent;
    }

    public Map<String, String> getWarningMsg() {
        return warningMsg;
    }

    public Map<String, String> getArgumentMsg() {
        return argumentMsg;
    }
}
