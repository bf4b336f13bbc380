// Stand-in for the unavailable Kakao SDK: only the members the app calls.
package com.kakao.sdk.link;

import android.content.Context;
import android.content.Intent;

import com.kakao.sdk.link.model.LinkResult;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Share client. defaultTemplate answers at once with a LinkResult whose intent is a plain
 * ACTION_SEND carrying the template's text and link.
 */
public final class LinkClient {

    private static final LinkClient instance = new LinkClient();

    private LinkClient() {
    }

    public static LinkClient getInstance() {
        return instance;
    }

    /**
     * Builds a plain text share intent at once and ignores serverCallbackArgs, whereas the Kakao
     * SDK checks the template over the network and returns an intent for KakaoTalk.
     */
    public void defaultTemplate(Context context, FeedTemplate template, Map<String, String> serverCallbackArgs,
                                Function2<LinkResult, Throwable, Unit> callback) {
        Content content = template.getContent();
        String text = content.getDescription() == null ? "" : content.getDescription();
        String url = content.getLink() == null ? null : content.getLink().getWebUrl();
        if (url != null && !url.isEmpty()) {
            text = text.isEmpty() ? url : text + "\n" + url;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        callback.invoke(new LinkResult(intent, new HashMap<String, String>(), new HashMap<String, String>()), null);
    }
}
