// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk): makes the IWXAPI handle. The
// handle answers as WXStandIn says: sign-in and pay answers come back through the app's
// <package>.wxapi.WXEntryActivity, as WeChat would send them.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * The appId is not used; no link to the WeChat app is made, unlike the real factory's handle.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    private static final class StandInApi implements IWXAPI {
        private static final String EXTRA_TYPE = "_wxapi_command_type";
        private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
        private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
        private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
        private static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";
        private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";
        private static final String EXTRA_PAY_EXT_DATA = "_wxapi_payresp_extdata";

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return WXStandIn.installed;
        }

        @Override
        public boolean isWXAppInstalled() {
            return WXStandIn.installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!WXStandIn.installed || req == null) {
                return false;
            }
            WXStandIn.lastRequest = req;
            // A share stops here with no answer, whereas after a real share WeChat sends a
            // SendMessageToWX response back to WXEntryActivity.
            if (req instanceof SendMessageToWX.Req) {
                return true;
            }
            Intent intent = new Intent();
            // The app's own entry activity is started at once instead of the WeChat app, so no
            // WeChat screen appears and the answer is fixed before any user action.
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                String code = WXStandIn.authCode;
                intent.putExtra(EXTRA_ERR_CODE, code != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
                intent.putExtra(EXTRA_AUTH_CODE, code);
                intent.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                intent.putExtra(EXTRA_ERR_CODE, WXStandIn.paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
                intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                intent.putExtra(EXTRA_PAY_EXT_DATA, ((PayReq) req).extData);
            } else {
                return false;
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    auth.state = intent.getStringExtra(EXTRA_AUTH_STATE);
                    resp = auth;
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    PayResp pay = new PayResp();
                    pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                    pay.extData = intent.getStringExtra(EXTRA_PAY_EXT_DATA);
                    resp = pay;
                    break;
                // Only sign-in and pay answers are rebuilt; onReq is never called here, though the
                // real SDK passes requests started by WeChat to it.
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
