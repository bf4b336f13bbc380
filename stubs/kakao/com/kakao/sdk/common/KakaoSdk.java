// Stand-in for the unavailable Kakao SDK: only the members the app calls.
package com.kakao.sdk.common;

import android.content.Context;

/**
 * SDK entry point. The stand-in needs no set-up, so init does nothing.
 */
public final class KakaoSdk {

    private KakaoSdk() {
    }

    /**
     * Does nothing, unlike the Kakao SDK, which stores the app key.
     */
    public static void init(Context context, String appKey) {
    }
}
