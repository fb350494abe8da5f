// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk): the app's handle to WeChat. The
// stand-in's behaviour is set by WXStandIn.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent that started WXEntryActivity and hands it on. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
