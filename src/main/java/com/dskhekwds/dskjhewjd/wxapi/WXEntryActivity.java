/*
 * Activity that receives SDK callbacks. onCreate and onNewIntent pass the current intent to
 * api.handleIntent, which calls onReq or onResp on this handler. The activity finishes when an
 * intent isn't handled, or once either callback has run.
 */
package com.dskhekwds.dskjhewjd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalritro.ierp.bean.PayResult;
import com.dalritro.ierp.bean.wx.WXInfo;
import com.dalritro.ierp.me.LoginActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXStandIn;

import unnamed.EventHub;
import unnamed.JsonHelper;

/**
 * 微信回调：登录授权的结果交给 LoginActivity（wxInfo，在它 onResume 时登录），支付结果在事件总线上发出 PayResult。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent when it is delivered again to this running
		// instance.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// 授权成功时用 code 取用户信息
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// userInfo is called here in the callback and gives JSON or null. When it gives
				// null, or when auth is not ERR_OK, LoginActivity.wxInfo keeps its previous value.
				String json = WXStandIn.userInfo(((SendAuth.Resp) resp).code);
				if (json != null) {
					LoginActivity.wxInfo = new JsonHelper().fromJson(json, WXInfo.class);
				}
			}
		} else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 1 表示支付成功
			PayResult result = new PayResult();
			// Every errCode other than ERR_OK, whether cancelled or failed, posts result 0.
			result.setResult(resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0);
			EventHub.getInstance().post(result);
		}
		// Reached for every response type, including types that match neither branch.
		finish();
	}
}
