// Stand-in for the unavailable Kakao SDK: only the members the app calls.
package com.kakao.sdk.template.model;

import java.util.Map;

/**
 * Link of a content block: web URLs and app execution parameters.
 */
public class Link {

    private final String webUrl;

    /**
     * Drops all but webUrl, unlike the Kakao SDK class.
     */
    public Link(String webUrl, String mobileWebUrl, Map<String, String> androidExecutionParams,
                Map<String, String> iosExecutionParams) {
        this.webUrl = webUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
