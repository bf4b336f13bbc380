// Stand-in for the unavailable Kakao SDK: only the members the app calls.
package com.kakao.sdk.template.model;

/**
 * Feed message template: one content block.
 */
public class FeedTemplate {

    private final Content content;

    public FeedTemplate(Content content) {
        this.content = content;
    }

    public Content getContent() {
        return content;
    }
}
