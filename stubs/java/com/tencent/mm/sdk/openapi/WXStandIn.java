// Stand-in control for the WeChat SDK (old package com.tencent.mm.sdk), which is not served by
// any registry and whose sign-in, share and pay service can't be had here. Tests set what the
// stand-in answers; the defaults are a phone without WeChat and an unpaid order.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.HashMap;
import java.util.Map;

public final class WXStandIn {

    /** Whether WeChat is on the phone (default false). */
    public static boolean installed = false;
    /** Whether a pay request is answered as paid (default false: unpaid). */
    public static boolean paid = false;
    /** The code a sign-in answers with; null answers as cancelled by the user. */
    public static String authCode = null;
    /** The last request sent while installed (shares included). */
    public static BaseReq lastRequest = null;

    private static final Map<String, String> userInfos = new HashMap<String, String>();

    private WXStandIn() {
    }

    /**
     * The user-info JSON (openid, nickname, sex, headimgurl) that WeChat's web API gives for an
     * auth code, or null for an unknown code.
     */
    public static synchronized String userInfo(String code) {
        return userInfos.get(code);
    }

    public static synchronized void setUserInfo(String code, String json) {
        userInfos.put(code, json);
    }

    public static synchronized void reset() {
        installed = false;
        paid = false;
        authCode = null;
        lastRequest = null;
        userInfos.clear();
    }
}
